/*
 * Stores three boolean SDK switches in the "pushsdk_config" prefs file, and each reads false until
 * it is set. getInstance builds a new wrapper on every call. All wrappers read the same file, so a
 * value set through one is seen through any other.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push flags kept across restarts.
 */
public class SharePreferenceUtils {
    private final SharedPreferences prefs;

    private SharePreferenceUtils(Context context) {
        // The application context is used, so a wrapper never holds on to an Activity passed in as
        // context.
        prefs = context.getApplicationContext().getSharedPreferences("pushsdk_config", Context.MODE_PRIVATE);
    }

    /** A light wrapper over the prefs file, made per call. */
    public static SharePreferenceUtils getInstance(Context context) {
        return new SharePreferenceUtils(context);
    }

    public void setSupportOpenApi(boolean on) {
        // apply is asynchronous, but prefs of the same name share one in-memory instance in the
        // process, so an immediate get sees the new value.
        prefs.edit().putBoolean("support_open_api", on).apply();
    }

    public boolean getSupportOpenApi() {
        return prefs.getBoolean("support_open_api", false);
    }

    public void setSupportMultiplex(boolean on) {
        prefs.edit().putBoolean("support_multiplex", on).apply();
    }

    public boolean getSupportMultiplex() {
        return prefs.getBoolean("support_multiplex", false);
    }

    public void setCloseSdkParseMessage(boolean on) {
        prefs.edit().putBoolean("close_sdk_parse_message", on).apply();
    }

    public boolean getCloseSdkParseMessage() {
        return prefs.getBoolean("close_sdk_parse_message", false);
    }
}
