/*
 * Sends a new password-free limit setting and reports only whether the server accepted it. The
 * five string params map by position to the form fields. parseResult keeps nothing but error_code,
 * so callers learn success or failure and no detail.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;

import java.util.Map;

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
        return form(params, 0, "qid", "access_token", "amount", "switch", "pwd_token");
    }

    @Override
    public Object parseResult(JSONObject content) {
        Result result = new Result();
        // A reply without error_code becomes -1, so isSuccess is true only when the server sends
        // 0.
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
