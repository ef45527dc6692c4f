package com.qihoo.gamecenter.sdk.support.setup;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;

/** Starts the support modules that fetch their data at SDK start. */
public class SupportInitializer {

    public static void init(Activity activity) {
        SystemMessageHelper.getInstance(activity).refresh();
    }
}
