/*
 * Holds one process-wide Context that SDK code stores and reads later; getContext returns null
 * until setContext has been called.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;

/**
 * The push SDK's global application Context.
 */
public class AppContext {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
