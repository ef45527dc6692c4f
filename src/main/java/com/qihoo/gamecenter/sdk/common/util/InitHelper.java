package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/** The first setup in the game's Application: the debug flag holds before any activity. */
public class InitHelper {

    public static void init(Context ctx) {
        DebugFlags.initDebugMode(ctx);
    }
}
