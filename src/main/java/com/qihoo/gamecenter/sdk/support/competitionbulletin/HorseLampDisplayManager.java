package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Shows the horse lamp: a strip at the top of the game Activity whose text scrolls from right to
 * left three times, then goes away.
 */
public class HorseLampDisplayManager {

	private static final HorseLampDisplayManager INSTANCE = new HorseLampDisplayManager();

	private View showing = null;

	public static HorseLampDisplayManager getInstance() {
		return INSTANCE;
	}

	/** Fetches the lamp of the logged-in user now and after each login; it shows within its daily cap. */
	public void attach(final Activity activity) {
		BulletinManager.watchLogin(activity, this, new Runnable() {
			@Override
			public void run() {
				HorseLampInfoHelper.updateLampInfo(activity, true);
			}
		});
	}

	/** Any thread. With replace false a lamp already running on activity goes on and info is not shown. */
	public void show(final Activity activity, final HorseLampInfo info, final boolean replace) {
		BulletinManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing() || info.getInfo() == null) {
					return;
				}
				if (!replace && showing != null && showing.getParent() != null && showing.getContext() == activity) {
					return;
				}
				BulletinManager.removeOverlay(showing);
				final String title = info.getInfo().title;
				final TextView lamp = BulletinManager.text(activity,
						(TextUtils.isEmpty(title) ? "" : title + "：") + info.getInfo().description, 14, Color.WHITE);
				lamp.setBackgroundColor(0x99000000);
				lamp.setSingleLine(true);
				lamp.setHorizontallyScrolling(true);
				final int pad = (int) (6 * activity.getResources().getDisplayMetrics().density);
				lamp.setPadding(0, pad, 0, pad);
				showing = lamp;
				BulletinManager.addOverlay(activity, lamp, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
				// The text enters at the right edge and leaves at the left one.
				final int width = activity.getResources().getDisplayMetrics().widthPixels;
				final int textWidth = (int) lamp.getPaint().measureText(lamp.getText().toString());
				final ObjectAnimator scroll = ObjectAnimator.ofInt(lamp, "scrollX", -width, textWidth);
				scroll.setDuration((width + textWidth) * 8L);
				scroll.setInterpolator(new LinearInterpolator());
				scroll.setRepeatCount(2);
				scroll.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(final Animator animation) {
						BulletinManager.removeOverlay(lamp);
					}
				});
				scroll.start();
			}
		});
	}
}
