package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;

/** The float-window module's entry: the game activity the float window goes on. */
public class QSuspendAgent {

	private static Activity activity;

	public static void init(Activity gameActivity) {
		activity = gameActivity;
	}

	public static Activity getActivity() {
		return activity;
	}
}
