package com.qihoo.gamecenter.sdk.support.initdata;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/** Keeps the init data (JSON) the plugin host loaded, for the next start. */
public class InitDataStore {

    private static final String KEY = "sdk_init_json";

    public static void saveInitJson(Context ctx, String json) {
        PrefsUtil.putString(ctx, KEY, json);
    }

    public static String getInitJson(Context ctx) {
        return PrefsUtil.getString(ctx, KEY, "");
    }
}
