package com.qihoo.gamecenter.sdk.common.callback;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/** Turns a raw server reply into onResult: errCode 0 with the JSON, or a local error and message. */
public abstract class JsonCallback {

    public static final int ERR_NO_RESPONSE = -1;
    public static final int ERR_BAD_JSON = -2;

    public abstract void onResult(int errCode, String localErrMsg, JSONObject json);

    public void handleResponse(String raw, Context ctx) {
        if (TextUtils.isEmpty(raw)) {
            onResult(ERR_NO_RESPONSE, "网络连接失败，请稍后重试", null);
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(raw);
        } catch (Exception e) {
            onResult(ERR_BAD_JSON, "服务器数据错误，请稍后重试", null);
            return;
        }
        onResult(0, null, json);
    }
}
