package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;

/** Debug mode of the SDK: on when the game is a debuggable build. */
public class DebugFlags {

    public static boolean enabled = false;

    /** Where the SDK's downloads go by default (set by initDebugMode). */
    public static String defaultPath = "";

    public static Context appContext;

    public static void initDebugMode(Context ctx) {
        if (ctx == null) {
            return;
        }
        appContext = ctx.getApplicationContext();
        enabled = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        defaultPath = new File(ctx.getFilesDir(), "download").getAbsolutePath();
    }

    /** A toast for the developer, in debug mode only. */
    public static void showDebugMessage(Context ctx, String msg) {
        if (enabled) {
            ToastHelper.show(ctx, msg);
        }
        Logger.info("DebugFlags", msg);
    }

    public static void log(String tag, String sub, String msg) {
        Logger.debug(tag + sub, msg);
    }

    public static void logError(String tag, String msg) {
        Logger.error(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Logger.error(tag, msg, t);
    }
}
