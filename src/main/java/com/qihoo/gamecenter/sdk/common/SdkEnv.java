package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;

/** The SDK's run mode, for the plugins. */
public class SdkEnv {

    public static boolean isDebugMode() {
        return DebugFlags.enabled;
    }

    /** This build is the online SDK (accounts and pay through the platform), not the standalone one. */
    public static boolean isStandaloneMode() {
        return false;
    }

    /** A warning for the game's developer: a toast in debug mode, always logged. */
    public static void showTip(String msg) {
        DebugFlags.showDebugMessage(DebugFlags.appContext, msg);
    }
}
