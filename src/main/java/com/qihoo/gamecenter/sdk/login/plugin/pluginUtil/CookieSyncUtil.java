package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.qihoo.gamecenter.sdk.common.account.LoginState;

import java.util.HashSet;
import java.util.Set;

/** Puts the login cookies (Q, T) into the WebView's cookies for a site, so its pages know the user. */
public class CookieSyncUtil {

    private static final Set<String> synced = new HashSet<String>();

    public static void syncCookie(Context ctx, String url) {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        String[] cookies = LoginState.getQtCookies();
        if (cookies != null) {
            for (String c : cookies) {
                if (!TextUtils.isEmpty(c)) {
                    cm.setCookie(url, c);
                }
            }
        }
        cm.flush();
        synchronized (synced) {
            synced.add(url);
        }
    }

    public static boolean isCookieSynced(String url) {
        synchronized (synced) {
            return synced.contains(url);
        }
    }

    /** The page is done: cookies are written out and the next page syncs again. */
    public static void finishCookieSync(Context ctx) {
        CookieManager.getInstance().flush();
        synchronized (synced) {
            synced.clear();
        }
    }
}
