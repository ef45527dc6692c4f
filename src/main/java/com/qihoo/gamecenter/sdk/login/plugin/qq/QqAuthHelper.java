package com.qihoo.gamecenter.sdk.login.plugin.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ auth for login: asks QQ (the QQ open SDK) for the user's grant and keeps the openid and
 * access token it gives; the login then signs in with them.
 */
public class QqAuthHelper {

    private static QqAuthHelper instance;
    private static String openId;
    private static String accessToken;

    private final Tencent tencent;
    private IUiListener listener;

    private QqAuthHelper(Context context) {
        tencent = Tencent.createInstance(SdkUtils.getPlatformId(context), context.getApplicationContext());
    }

    public static synchronized QqAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new QqAuthHelper(context);
        }
        return instance;
    }

    public boolean isQqInstalled(Context context) {
        return Tencent.a(context);
    }

    public static String getOpenId() {
        return openId;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /** done gets true once QQ granted and the openid and token are kept, false on cancel or error. */
    public void login(Activity activity, final AuthCallback done) {
        openId = null;
        accessToken = null;
        listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (response instanceof JSONObject) {
                    openId = ((JSONObject) response).optString("openid");
                    accessToken = ((JSONObject) response).optString("access_token");
                }
                done.onAuth(!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken), null);
            }

            @Override
            public void onError(UiError error) {
                done.onAuth(false, error.errorMessage);
            }

            @Override
            public void onCancel() {
                done.onAuth(false, "取消QQ授权");
            }
        };
        tencent.login(activity, "get_simple_userinfo", listener);
    }

    /** QQ's answer comes back as an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }

    public interface AuthCallback {
        void onAuth(boolean granted, String message);
    }
}
