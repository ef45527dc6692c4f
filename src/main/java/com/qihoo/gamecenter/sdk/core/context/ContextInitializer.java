package com.qihoo.gamecenter.sdk.core.context;

import android.content.Context;

/** The application context the SDK's modules share. */
public class ContextInitializer {

    private static Context appContext;

    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext();
    }
}
