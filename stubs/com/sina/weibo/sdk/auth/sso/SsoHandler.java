/*
 * Stand-in for the Weibo SDK's auth handler (not served by a registry): without the Weibo app the
 * auth fails; with it the user agrees, and the grant is this device's Weibo user for the app: a
 * uid and token made from the app key (WbSdk's AuthInfo) and the device's ANDROID_ID.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.provider.Settings;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        try {
            activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
        } catch (Exception e) {
            listener.onFailure(new WbConnectErrorMessage("未安装微博客户端"));
            return;
        }
        try {
            String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String appKey = WbSdk.getAuthInfo() == null ? "" : WbSdk.getAuthInfo().getAppKey();
            String uid = String.valueOf(Long.parseLong(md5(appKey + ":" + device).substring(0, 10), 16));
            listener.onSuccess(new Oauth2AccessToken(uid, "2.00" + md5(uid + ":" + device)));
        } catch (Exception e) {
            listener.onFailure(new WbConnectErrorMessage(e.toString()));
        }
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
