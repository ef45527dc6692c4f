package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Whether the game is a sole-agency ("dudai") game, as the host answers it (command 20082):
 * Matrix2.initInApplication2 starts push only when it is not.
 */
public class SafeEnvChecker {

    public static boolean isSafe(Context ctx) {
        return Boolean.TRUE.equals(ApkPluggingManager.getInstance().isDudai());
    }
}
