package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.crypto.SecureCipher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.common.util.TimeoutWaiter;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;
import java.util.TreeMap;

/**
 * The login plugin's helpers: login checks and dispatch, and the request scheme of its server API.
 * <p>
 * A request URL is base + the plain params (k=v, URL-encoded) + {@code m} = the secure params as a
 * query "k=v&..." DES-encrypted with the request's key (SdkUtils.encryptString) + {@code k} = that
 * key encrypted by SecureCipher. A signed URL adds {@code sign}: SdkUtils.buildSignedQuery's MD5 over
 * the secure and signed params with the DES key. The server answers DES-encrypted with the same key.
 */
public class LoginChecker {

    public static class ParamPair {
        public final String key;
        public final String value;

        public ParamPair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

    private static String sessionDesKey;

    /** Reads the kept login session in. */
    public static void init(Context ctx) {
        LoginState.init(ctx);
    }

    /** Opens the SDK screen for the intent's function_code; its result goes to callback. */
    public static void dispatch(Context ctx, Intent intent, IDispatcherCallback callback) {
        if (ctx == null || intent == null) {
            return;
        }
        intent.setClassName(ctx, CONTAINER);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        if (callback != null) {
            intent.putExtra("callback_id", CallbackStore.register(callback));
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /**
     * Signs in again for a new access token (the login screen, function_code 257), waiting for it
     * at most 30 s; call it off the main thread. True when a new token came.
     */
    public static boolean reLogin(Context ctx) {
        final String oldToken = LoginState.getAccessToken();
        final TimeoutWaiter waiter = new TimeoutWaiter();
        waiter.begin();
        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        intent.putExtra("is_in_sdk_call", true);
        try {
            dispatch(ctx, intent, new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    waiter.signal();
                }
            });
            waiter.await(30000L);
        } catch (Exception e) {
            Logger.error("LoginChecker", "reLogin: ", e);
        } finally {
            waiter.release();
        }
        String token = LoginState.getAccessToken();
        return !TextUtils.isEmpty(token) && !token.equals(oldToken);
    }

    public static boolean isNetworkConnected(Context ctx) {
        return SdkUtils.isNetworkConnected(ctx);
    }

    public static boolean isWifi(Context ctx) {
        return SdkUtils.getNetworkType(ctx) == 1;
    }

    public static void setOrientation(boolean landscape, Activity activity) {
        SdkUtils.setOrientation(landscape, activity);
    }

    public static int dipToPx(Context ctx, float dp) {
        return SdkUtils.dipToPixels(ctx, dp);
    }

    public static boolean hasFlag(int flags, int bit) {
        return (flags & bit) != 0;
    }

    public static String getNonce() {
        return Long.toHexString(System.currentTimeMillis()) + SdkUtils.randomDesKey();
    }

    public static String getSdkVersion() {
        return String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE);
    }

    /** The DES key of this run, made once. */
    public static synchronized String getDesKey() {
        if (sessionDesKey == null) {
            sessionDesKey = generateDesKey();
        }
        return sessionDesKey;
    }

    /** A fresh 8-character DES key. */
    public static String generateDesKey() {
        return SdkUtils.randomDesKey();
    }

    public static String buildUrl(String base, List<ParamPair> secure, List<ParamPair> plain, List<ParamPair> signed, String desKey) {
        StringBuilder url = new StringBuilder(base);
        try {
            if (plain != null) {
                for (ParamPair p : plain) {
                    url.append(p.key).append('=').append(URLEncoder.encode(SdkUtils.nullToEmpty(p.value), "UTF-8")).append('&');
                }
            }
            StringBuilder m = new StringBuilder();
            if (secure != null) {
                for (ParamPair p : secure) {
                    if (m.length() > 0) m.append('&');
                    m.append(p.key).append('=').append(URLEncoder.encode(SdkUtils.nullToEmpty(p.value), "UTF-8"));
                }
            }
            url.append("m=").append(URLEncoder.encode(SdkUtils.encryptString(m.toString(), desKey), "UTF-8"));
            url.append("&k=").append(URLEncoder.encode(SecureCipher.getInstance().encrypt(desKey), "UTF-8"));
        } catch (Exception e) {
            Logger.error("LoginChecker", "buildUrl: ", e);
        }
        return url.toString();
    }

    public static String buildSignedUrl(String base, List<ParamPair> secure, List<ParamPair> plain, List<ParamPair> signed, String desKey) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (List<ParamPair> list : new List[]{secure, signed}) {
            if (list != null) {
                for (ParamPair p : list) {
                    params.put(p.key, p.value);
                }
            }
        }
        SdkUtils.buildSignedQuery(params, desKey);
        return buildUrl(base, secure, plain, signed, desKey) + "&sign=" + SdkUtils.nullToEmpty(params.get("sign"));
    }

    public static String decrypt(String body, String desKey) {
        return SdkUtils.decryptString(body, desKey);
    }

    /** The server's answer in clear, or null when there was none. */
    public static String decryptResponse(String body, String desKey) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        return decrypt(body, desKey);
    }

    public static String buildErrorResponse(int code, String msg) {
        try {
            JSONObject json = new JSONObject();
            json.put("errno", code);
            json.put("errmsg", msg);
            json.put("data", new JSONObject());
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
