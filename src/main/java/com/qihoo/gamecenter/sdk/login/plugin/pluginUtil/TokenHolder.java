/*
 * Static facade over LoginState for the login plugin. The save methods write the qid, access
 * token, username and nickname into it, and the getters read them back. getToken returns the same
 * value as getAccessToken, and getCookie the same as getLoginCookie, both LoginState's Qt value.
 */
package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.LoginState;

/** The login plugin's view of the session: reads and writes the one store, LoginState. */
public class TokenHolder {

    /** Reads the kept session in, once. */
    public static void init() {
        LoginState.init(null);
    }

    public static void saveQid(Context ctx, String qid) {
        // Gives LoginState a real context before the qid is stored, whereas init passes null.
        LoginState.init(ctx);
        LoginState.setQid(qid);
    }

    public static void saveToken(String token) {
        LoginState.setAccessToken(token);
    }

    public static void saveUsername(String name) {
        LoginState.setUsername(name);
    }

    public static void saveNickname(String name) {
        LoginState.setNickname(name);
    }

    public static String getQid() {
        return LoginState.getQid();
    }

    public static String getAccessToken() {
        return LoginState.getAccessToken();
    }

    public static String getToken() {
        return LoginState.getAccessToken();
    }

    public static String getCookie() {
        return LoginState.getQt();
    }

    public static String getLoginCookie() {
        return LoginState.getQt();
    }
}
