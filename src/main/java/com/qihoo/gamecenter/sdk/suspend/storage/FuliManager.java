package com.qihoo.gamecenter.sdk.suspend.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Local flags of the float window: notices (unread until their entry is opened) and claimed
 * welfare items.
 */
public class FuliManager {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("suspend_fuli", Context.MODE_PRIVATE);
	}

	public static boolean isUnread(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	/** A notice seen for the first time is unread; one seen before keeps its state. */
	public static void markSeen(Context context, String key) {
		if (!prefs(context).contains(key)) {
			prefs(context).edit().putBoolean(key, true).apply();
		}
	}

	public static void setRead(Context context, String key) {
		prefs(context).edit().putBoolean(key, false).apply();
	}

	public static boolean isTaken(Context context, String fuliId) {
		return prefs(context).getBoolean("taken_" + fuliId, false);
	}

	public static void setTaken(Context context, String fuliId, boolean taken) {
		prefs(context).edit().putBoolean("taken_" + fuliId, taken).apply();
	}
}
