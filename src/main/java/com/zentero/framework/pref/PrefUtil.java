/*
 * Reads and writes ints and strings in the pay library's private "qcoinpay" prefs file. Writes use
 * apply, so they reach disk asynchronously.
 */
package com.zentero.framework.pref;

import android.content.Context;
import android.content.SharedPreferences;

/** The pay library's own preferences. */
public class PrefUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("qcoinpay", Context.MODE_PRIVATE);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key) {
		// A missing key gives "" and not null, so callers cannot tell a missing value from a
		// stored empty string.
		return prefs(context).getString(key, "");
	}
}
