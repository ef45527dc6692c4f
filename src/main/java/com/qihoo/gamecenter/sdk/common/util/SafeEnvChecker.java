package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/** Safe environment: no adb and no debugger attached (see SdkUtils.isSafeEnv). */
public class SafeEnvChecker {

    public static boolean isSafe(Context ctx) {
        return SdkUtils.isSafeEnv(ctx);
    }
}
