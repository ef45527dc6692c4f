package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/** Third-party sign-in data kept for the login flow. */
public class AuthHelper {

    public static void saveWxCode(Context ctx, String code) {
        PrefsUtil.putString(ctx, "wx_auth_code", code);
    }
}
