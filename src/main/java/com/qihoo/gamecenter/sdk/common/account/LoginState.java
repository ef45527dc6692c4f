package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The one store of the login session: qid, access token, the Q/T cookies, user names, session
 * key. Login writes it (directly or through TokenHolder); every reader reads it here. With the
 * cache enabled (the default) it is also kept in prefs and read back by init at the next start.
 */
public class LoginState {

    private static final String FILE = "qh_login_state";
    private static final String[] KEYS = {"qid", "access_token", "q", "t", "username", "nickname", "account", "session_key"};

    private static Context appContext;
    private static boolean loaded;
    private static boolean cacheEnabled = true;
    private static final String[] values = new String[KEYS.length];

    public static synchronized void init(Context ctx) {
        if (ctx != null && ctx.getApplicationContext() != appContext) {
            appContext = ctx.getApplicationContext();
            loaded = false;
        }
        if (loaded || appContext == null) {
            return;
        }
        loaded = true;
        if (cacheEnabled) {
            SharedPreferences sp = appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
            for (int i = 0; i < KEYS.length; i++) {
                if (values[i] == null) {
                    values[i] = sp.getString(KEYS[i], null);
                }
            }
        }
    }

    private static synchronized String get(int i) {
        return values[i] == null ? "" : values[i];
    }

    private static synchronized void set(int i, String v) {
        values[i] = v;
        if (cacheEnabled && appContext != null) {
            appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEYS[i], v).commit();
        }
    }

    public static String getQid() { return get(0); }
    public static String getUserId() { return get(0); }
    public static String getCurrentUser() { return get(0); }
    public static String getAccessToken() { return get(1); }
    public static String getUsername() { return get(4); }
    public static String getNickname() { return get(5); }
    public static String getAccount() { return get(6); }
    public static String getSessionKey() { return get(7); }

    public static void setQid(String qid) { set(0, qid); }
    public static void setAccessToken(String token) { set(1, token); }
    public static void setUsername(String name) { set(4, name); }
    public static void setNickname(String name) { set(5, name); }
    public static void setAccount(String account) { set(6, account); }
    public static void setSessionKey(String key) { set(7, key); }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getQid()) && !TextUtils.isEmpty(getAccessToken());
    }

    /** The login cookies as one header value, "Q=...; T=...". */
    public static String getQt() {
        StringBuilder sb = new StringBuilder();
        for (String c : new String[]{get(2), get(3)}) {
            if (!TextUtils.isEmpty(c)) {
                if (sb.length() > 0) sb.append("; ");
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** {"Q=...", "T=..."}, or null when not logged in. */
    public static String[] getQtCookies() {
        if (TextUtils.isEmpty(get(2)) && TextUtils.isEmpty(get(3))) {
            return null;
        }
        return new String[]{get(2), get(3)};
    }

    public static String[] getTokens() {
        return getQtCookies();
    }

    public static void saveCookies(String[] cookies) {
        if (cookies == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (String c : cookies) {
            if (c != null) sb.append(c).append(';');
        }
        saveCookie(sb.toString());
    }

    /** Takes the Q and T cookies out of a cookie string ("Q=..; T=.."). */
    public static void saveCookie(String cookie) {
        if (cookie == null) {
            return;
        }
        for (String part : cookie.split(";")) {
            String c = part.trim();
            if (c.startsWith("Q=")) {
                set(2, c);
            } else if (c.startsWith("T=")) {
                set(3, c);
            }
        }
    }

    public static synchronized void clear() {
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = null;
        }
        if (appContext != null) {
            appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /** Off: the session lives in memory only and the kept copy is dropped. */
    public static synchronized void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        if (!enabled && appContext != null) {
            appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }
}
