/*
 * Passes the pay library's debug and error logging straight to Android's Log.
 */
package com.zentero.framework;

import android.util.Log;

public class LogUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}
}
