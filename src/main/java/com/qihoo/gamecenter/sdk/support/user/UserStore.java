package com.qihoo.gamecenter.sdk.support.user;

import android.content.Context;

/** The support modules' handle on the user's data: the application context they read it with. */
public class UserStore {

    static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
