package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;

/** Warnings to the game's developer about a wrong integration: logged and shown as a toast. */
public class SdkNotifier {

    private static final String TAG = "SdkNotifier";

    private static Activity activity;
    private static boolean landscape;

    public static void init() {
        Logger.info(TAG, "GameSDK ", SDKVersion.SDK_NEW_VERSION_NAME, " in the game's Application");
    }

    /** The activity warnings show on, and the orientation the game says it runs in. */
    public static void attach(Activity a, boolean isLandscape) {
        activity = a;
        landscape = isLandscape;
    }

    public static void warnNotOnUiThread(String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            warn(msg);
        }
    }

    public static void warnNotInitialized(String msg) {
        warn(msg);
    }

    /** Before the modules start: the orientation the game gave must be the activity's. */
    public static void prepare(Activity a) {
        boolean actual = a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (actual != landscape) {
            warn("GameSDK提醒您：Matrix.setActivity 的 isLandscape 与游戏当前的屏幕方向不一致");
        }
    }

    private static void warn(String msg) {
        Logger.warn(TAG, msg);
        ToastHelper.show(activity, msg);
    }
}
