package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;

/** Settings of the SDK's downloads: base dir, context and default dir. */
public class DownloadUtils {

    static String baseDir = "";
    static Context context;
    static String defaultDir = "";

    public static void setBaseDir(String dir) {
        baseDir = dir;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setDefaultDir(String dir) {
        defaultDir = dir;
    }
}
