package com.qihoo.gamecenter.sdk.support.account;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** The support modules' account side: the game activity account screens open from. */
public class AccountHelper {

    static WeakReference<Activity> activity;

    public static void init(Activity a) {
        activity = new WeakReference<Activity>(a);
    }
}
