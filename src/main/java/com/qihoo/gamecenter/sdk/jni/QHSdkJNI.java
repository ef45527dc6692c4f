package com.qihoo.gamecenter.sdk.jni;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Loads the SDK's native library; without it the SDK runs on and says so in the log. */
public class QHSdkJNI {

    private static boolean loaded;

    public static synchronized void initJni() {
        if (loaded) {
            return;
        }
        try {
            System.loadLibrary("qhsdk");
            loaded = true;
        } catch (Throwable e) {
            Logger.warn("QHSdkJNI", "native library not loaded: ", e.getMessage());
        }
    }
}
