/*
 * Tracks whether cloud-gaming mode is on by holding the activity passed to start. isRunning stays
 * true until stop clears it.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.app.Activity;

/** Cloud-gaming mode, entered when the cloud-gaming file exists. */
public class HaiMaYunHelper {

    private static Activity activity;

    public static boolean isRunning() {
        return activity != null;
    }

    public static void start(Activity a) {
        activity = a;
        Logger.info("haimayun", "cloud-gaming mode started for ", a);
    }

    public static void stop() {
        activity = null;
        Logger.info("haimayun", "cloud-gaming mode stopped");
    }
}
