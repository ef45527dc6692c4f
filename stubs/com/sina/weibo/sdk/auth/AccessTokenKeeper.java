/* Stand-in for the Weibo SDK's token store (not served by a registry): keeps the token in prefs. */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {
    private static final String FILE = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid()).putString("access_token", token.getToken()).commit();
    }

    /** The kept token, or null when none is kept. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        return sp.contains("access_token") ? new Oauth2AccessToken(sp.getString("uid", ""), sp.getString("access_token", "")) : null;
    }
}
