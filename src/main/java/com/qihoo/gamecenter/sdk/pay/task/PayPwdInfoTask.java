/*
 * Fetches the player's pay-password and password-free limit state over HTTP and turns the JSON
 * reply into a PwdInfo. The three string params given to execute map by position to qid,
 * access_token and pwd_state. parseResult reads error_code and the optional data object. The pay
 * page's success path runs this task and saves a valid result through PayPwdState before it shows
 * the result panel.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.task.ApiTask;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The player's pay password and limit state; params {qid, access token, known pwd state}. */
public class PayPwdInfoTask extends BaseHttpTask {

    public PayPwdInfoTask(Activity activity, ApiTask.Callback callback) {
        super(activity, callback, false);
    }

    @Override
    public String getUrl() {
        return "https://mgame.example/pay/pwd_info";
    }

    @Override
    public Map getParams(Context context, String... params) {
        return form(params, 0, "qid", "access_token", "pwd_state");
    }

    @Override
    public Object parseResult(JSONObject content) {
        PwdInfo info = new PwdInfo();
        // A reply without error_code gets -1, so isValid is true only when the server sends 0.
        info.errorCode = content.optInt("error_code", -1);
        JSONObject data = content.optJSONObject("data");
        // Without data, both flags stay false, limitAmount stays 0 and limitAmounts stays null, so
        // callers must null-check getLimitAmounts.
        if (data != null) {
            info.pwdSet = data.optBoolean("pwd_set");
            info.limitSwitchOn = data.optBoolean("limit_switch");
            info.limitAmount = data.optLong("limit_amount");
            JSONArray amounts = data.optJSONArray("limit_amounts");
            if (amounts != null) {
                info.limitAmounts = new long[amounts.length()];
                // Entries are copied by index. A non-numeric entry becomes 0 through optLong, so
                // [500, "x"] gives {500, 0}.
                for (int i = 0; i < amounts.length(); i++) {
                    info.limitAmounts[i] = amounts.optLong(i);
                }
            }
        }
        return info;
    }

    /** Amounts in fen. */
    public static class PwdInfo {
        int errorCode;
        boolean pwdSet;
        boolean limitSwitchOn;
        long limitAmount;
        long[] limitAmounts;

        /**
         * The other fields carry server values only when this is true.
         */
        public boolean isValid() {
            return errorCode == 0;
        }

        public boolean isPwdSet() {
            return pwdSet;
        }

        public boolean isLimitSwitchOn() {
            return limitSwitchOn;
        }

        public long getLimitAmount() {
            return limitAmount;
        }

        public long[] getLimitAmounts() {
            return limitAmounts;
        }
    }
}
