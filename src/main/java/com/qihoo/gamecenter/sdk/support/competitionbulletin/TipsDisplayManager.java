package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A short tip (e.g. "初始化" while the SDK starts) in the middle of the game Activity: it goes by
 * itself after SHOW_MS, as a toast does, or when dismissed.
 */
public class TipsDisplayManager {

	private static final TipsDisplayManager INSTANCE = new TipsDisplayManager();
	private static final long SHOW_MS = 3000;

	private View showing = null;

	public static TipsDisplayManager getInstance() {
		return INSTANCE;
	}

	/** Any thread: shows text, in place of an earlier tip. */
	public void show(final Activity activity, final String text) {
		BulletinManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				BulletinManager.removeOverlay(showing);
				final TextView tip = BulletinManager.text(activity, text, 16, Color.WHITE);
				tip.setBackgroundColor(0xCC333333);
				final int pad = (int) (10 * activity.getResources().getDisplayMetrics().density);
				tip.setPadding(2 * pad, pad, 2 * pad, pad);
				showing = tip;
				BulletinManager.addOverlay(activity, tip, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				tip.postDelayed(new Runnable() {
					@Override
					public void run() {
						BulletinManager.removeOverlay(tip);
					}
				}, SHOW_MS);
			}
		});
	}

	/** Any thread: removes the tip. */
	public void dismiss() {
		BulletinManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				BulletinManager.removeOverlay(showing);
				showing = null;
			}
		});
	}
}
