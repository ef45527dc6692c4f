/*
 * Stand-in for the QQ open SDK's entry class (not served by a registry), with the short member
 * names the share code calls. QQ counts as installed only when its package is installed; then the
 * user agrees: a login answers with a grant made from the app id and the device's ANDROID_ID, and a
 * share answers done, naming what was shared. Without QQ the user cancels. It starts no QQ screen,
 * so no activity result is its own.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

public class Tencent {

    /** The app's session; its field a is the token the Qzone calls take. */
    public static class Session {
        public final String a;

        Session(String appId) {
            a = appId;
        }
    }

    public final Session a;
    private final String appId;

    private Tencent(String appId) {
        a = new Session(appId);
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Whether QQ is installed. */
    public static boolean a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Shares to a QQ friend. */
    public void a(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "qq", params, listener);
    }

    /** Asks QQ for the user's grant (login): this device's QQ user for this app. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (!a(activity)) {
            listener.onCancel();
            return 0;
        }
        try {
            String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            String openId = md5(appId + ":" + device).toUpperCase(Locale.US);
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                    .put("access_token", md5(openId + ":" + device)).put("expires_in", 7776000));
        } catch (Exception e) {
            UiError error = new UiError();
            error.errorCode = -1;
            error.errorMessage = e.toString();
            listener.onError(error);
        }
        return 0;
    }

    /** A share to target ("qq" or "qzone"): done with QQ installed, else cancelled. */
    public static void share(Activity activity, String target, Bundle params, IUiListener listener) {
        if (!a(activity)) {
            listener.onCancel();
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0).put("target", target);
            for (String key : new String[] {"req_type", "title", "targetUrl", "imageLocalUrl"}) {
                answer.put(key, params.get(key));
            }
        } catch (Exception e) {
            // a value JSON can't hold is left out of the answer
        }
        listener.onComplete(answer);
    }

    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
