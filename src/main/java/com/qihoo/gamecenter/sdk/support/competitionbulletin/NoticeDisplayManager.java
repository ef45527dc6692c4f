package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;

/**
 * Shows a new system message as a notice at the bottom of the attached game Activity. A tap opens
 * its link, if any, and closes it. Disabled, it shows nothing.
 */
public class NoticeDisplayManager {

	private static final NoticeDisplayManager INSTANCE = new NoticeDisplayManager();

	private Activity activity = null;
	private View showing = null;
	private volatile boolean disabled = false;

	public static NoticeDisplayManager getInstance() {
		return INSTANCE;
	}

	/** Notices go to activity from now on; system messages are fetched now and after each login. */
	public void attach(final Activity activity) {
		this.activity = activity;
		disabled = false;
		BulletinManager.watchLogin(activity, this, new Runnable() {
			@Override
			public void run() {
				SystemMessageHelper.getInstance(activity).refresh();
			}
		});
	}

	/** Disabled, the notice on screen goes away and no other one shows. */
	public void setDisabled(final boolean disabled) {
		this.disabled = disabled;
		if (disabled) {
			BulletinManager.runOnUi(new Runnable() {
				@Override
				public void run() {
					BulletinManager.removeOverlay(showing);
					showing = null;
				}
			});
		}
	}

	/** Any thread. */
	public void show(final SystemMessage msg) {
		BulletinManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				final Activity act = activity;
				if (disabled || act == null || act.isFinishing()) {
					return;
				}
				BulletinManager.removeOverlay(showing);
				final LinearLayout notice = new LinearLayout(act);
				notice.setOrientation(LinearLayout.VERTICAL);
				notice.setBackgroundColor(0xDD222222);
				final int pad = (int) (8 * act.getResources().getDisplayMetrics().density);
				notice.setPadding(pad, pad, pad, pad);
				notice.addView(BulletinManager.text(act, msg.title, 15, Color.WHITE));
				notice.addView(BulletinManager.text(act, msg.content, 13, Color.LTGRAY));
				notice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						BulletinManager.removeOverlay(v);
						if (!TextUtils.isEmpty(msg.url)) {
							BulletinManager.openUrl(act, msg.url);
						}
					}
				});
				showing = notice;
				BulletinManager.addOverlay(act, notice, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			}
		});
	}
}
