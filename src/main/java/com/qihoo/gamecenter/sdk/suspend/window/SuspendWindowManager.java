package com.qihoo.gamecenter.sdk.suspend.window;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.support.floating.FloatHelper;

/**
 * Puts the float window (FloatView) over the game activity given to QSuspendAgent.init, at its
 * left edge; one at a time, and none while the float window is switched off (FloatHelper).
 */
public class SuspendWindowManager {

	private static final SuspendWindowManager instance = new SuspendWindowManager();
	FloatView floatView;

	public static SuspendWindowManager getInstance() {
		return instance;
	}

	public void show() {
		Activity activity = QSuspendAgent.getActivity();
		if (activity == null || !FloatHelper.getInstance(activity).isEnabled()
				|| (floatView != null && floatView.getContext() == activity)) {
			return;
		}
		dismiss();
		floatView = new FloatView(activity);
		((ViewGroup) activity.getWindow().getDecorView()).addView(floatView,
				new FrameLayout.LayoutParams(-2, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	public void dismiss() {
		if (floatView != null && floatView.getParent() instanceof ViewGroup) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
		floatView = null;
	}
}
