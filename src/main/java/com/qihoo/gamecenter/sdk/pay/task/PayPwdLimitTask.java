package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Sets the small-amount password-free limit; params {qid, access token, amount in fen, switch
 * "Y"/"N", pwd token}.
 */
public class PayPwdLimitTask extends BaseHttpTask {

    public PayPwdLimitTask(Activity activity, TaskCallbacks.OnResult callback) {
        super(activity, callback, true);
    }

    @Override
    public String getUrl() {
        return "https://mgame.example/pay/pwd_limit";
    }

    @Override
    public Map getParams(Context context, String... params) {
        if (TextUtils.isEmpty(getStringAt(0, params))) {
            return null;
        }
        Map<String, String> map = new TreeMap<String, String>();
        map.put("qid", getStringAt(0, params));
        map.put("access_token", getStringAt(1, params));
        map.put("amount", getStringAt(2, params));
        map.put("switch", getStringAt(3, params));
        map.put("pwd_token", getStringAt(4, params));
        return map;
    }

    @Override
    public String getExtraParams(Context context, String... params) {
        return null;
    }

    @Override
    public Object parseResult(JSONObject content) {
        Result result = new Result();
        result.errorCode = content.optInt("error_code", -1);
        return result;
    }

    public static class Result {
        int errorCode;

        public boolean isSuccess() {
            return errorCode == 0;
        }
    }
}
