package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.CommonConfig;
import com.qihoo.gamecenter.sdk.common.SDKVersion;

/** The game's pages on the platform (forum, customer service, game page), by the game's app id. */
public class UrlConfig {

    public static String getBbsUrl(Context ctx) {
        return "https://bbs.gamebox.example/?appid=" + CommonConfig.getAppId(ctx);
    }

    public static String getKefuUrl(Context ctx) {
        return "https://kefu.gamebox.example/?appid=" + CommonConfig.getAppId(ctx)
                + "&sdkver=" + SDKVersion.SDK_NEW_VERSION_CODE;
    }

    public static String getGameUrl(Context ctx) {
        return "https://game.gamebox.example/detail?appid=" + CommonConfig.getAppId(ctx);
    }
}
