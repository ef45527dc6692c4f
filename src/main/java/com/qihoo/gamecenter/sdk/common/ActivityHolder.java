package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;

/** The game's activity the SDK was started with (Matrix2.setActivity); null after destroy. */
public class ActivityHolder {
    public static Activity activity;
}
