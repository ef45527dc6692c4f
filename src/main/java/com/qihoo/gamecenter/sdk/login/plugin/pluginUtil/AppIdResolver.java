package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

/** The app id the login plugin's server API takes (the app key): from the intent, else the config. */
public class AppIdResolver {

    public static String getAppId(Context ctx, Intent intent) {
        String id = intent == null ? null : intent.getStringExtra("app_key");
        return TextUtils.isEmpty(id) ? SdkUtils.getAppKey(ctx) : id;
    }
}
