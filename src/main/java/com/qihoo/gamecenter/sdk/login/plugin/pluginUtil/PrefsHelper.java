/*
 * Static pass-throughs from the login plugin to PrefsUtil's default prefs file; the class keeps no
 * state of its own.
 */
package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/** The login plugin's prefs: the SDK's default prefs file (PrefsUtil). */
public class PrefsHelper {

    public static String getString(Context ctx, String key) {
        // Passes an empty string as the default, so callers test for emptiness rather than for
        // null.
        return PrefsUtil.getString(ctx, key, "");
    }

    public static void putString(Context ctx, String key, String value) {
        PrefsUtil.putString(ctx, key, value);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        PrefsUtil.putBoolean(ctx, key, value);
    }
}
