package com.qihoo.gamecenter.sdk.support.floating;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.window.SuspendWindowManager;

/** The float window's switch for this run: off removes it and keeps it from showing again. */
public class FloatHelper {

	private static final FloatHelper instance = new FloatHelper();
	private boolean enabled = true;

	public static FloatHelper getInstance(Context context) {
		return instance;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			SuspendWindowManager.getInstance().dismiss();
		}
	}
}
