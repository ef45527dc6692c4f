/*
 * Reads and writes typed values in the app's private SharedPreferences, using DEFAULT_FILE unless
 * a file name is passed as the last argument. Every short overload forwards either to the
 * file-taking one or to prefs with DEFAULT_FILE. Each write opens its own editor and commits it
 * synchronously before returning.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences of the SDK: the default file, or a named one as the last argument. */
public class PrefsUtil {

    public static final String DEFAULT_FILE = "qh_sdk_prefs";

    /**
     * MODE_PRIVATE keeps the file readable only by this app. getSharedPreferences returns the same
     * cached instance for a name, so fetching it on every access is cheap.
     */
    private static SharedPreferences prefs(Context ctx, String file) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String def) {
        return getString(ctx, key, def, DEFAULT_FILE);
    }

    public static String getString(Context ctx, String key, String def, String file) {
        return prefs(ctx, file).getString(key, def);
    }

    public static void putString(Context ctx, String key, String value) {
        putString(ctx, key, value, DEFAULT_FILE);
    }

    public static void putString(Context ctx, String key, String value, String file) {
        prefs(ctx, file).edit().putString(key, value).commit();
    }

    /**
     * A missing key reads as 0 from the default file.
     */
    public static int getInt(Context ctx, String key) {
        return getInt(ctx, key, 0, DEFAULT_FILE);
    }

    public static int getInt(Context ctx, String key, int def, String file) {
        return prefs(ctx, file).getInt(key, def);
    }

    public static void putInt(Context ctx, String key, int value) {
        putInt(ctx, key, value, DEFAULT_FILE);
    }

    public static void putInt(Context ctx, String key, int value, String file) {
        prefs(ctx, file).edit().putInt(key, value).commit();
    }

    public static long getLong(Context ctx, String key, long def, String file) {
        return prefs(ctx, file).getLong(key, def);
    }

    public static void putLong(Context ctx, String key, long value) {
        putLong(ctx, key, value, DEFAULT_FILE);
    }

    public static void putLong(Context ctx, String key, long value, String file) {
        prefs(ctx, file).edit().putLong(key, value).commit();
    }

    /**
     * A missing key reads as false; unlike the other types, booleans have no overload for another
     * file.
     */
    public static boolean getBoolean(Context ctx, String key) {
        return prefs(ctx, DEFAULT_FILE).getBoolean(key, false);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx, DEFAULT_FILE).edit().putBoolean(key, value).commit();
    }

    public static void remove(Context ctx, String key, String file) {
        prefs(ctx, file).edit().remove(key).commit();
    }
}
