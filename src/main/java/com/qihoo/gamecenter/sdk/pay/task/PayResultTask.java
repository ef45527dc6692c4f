/*
 * Asks whether one order got paid and reduces the JSON reply to a Result. APayContainer's
 * onQueryPaidInfo runs it with an order id taken from the intent or from a wap or Heepay pay the
 * player returns from. A null Result or isPaid false both lead that page to its failure panel.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;

import java.util.Map;

import org.json.JSONObject;

/** Asks the server whether an order got paid; params {qid, access token, order id}. */
public class PayResultTask extends BaseHttpTask {

    public PayResultTask(Context context, TaskCallbacks.OnResult callback) {
        super(context, callback, false);
    }

    @Override
    public String getUrl() {
        return "https://mgame.example/pay/order_result";
    }

    @Override
    public Map getParams(Context context, String... params) {
        return form(params, 2, "qid", "access_token", "order_id");
    }

    @Override
    public Object parseResult(JSONObject content) {
        Result result = new Result();
        JSONObject data = content.optJSONObject("data");
        // The error text is kept whether or not the query succeeded, so the failure panel can show
        // it.
        result.message = content.optString("error");
        // Status and amounts are read only when error_code is 0 and data exists; otherwise paid
        // stays false and both amounts stay 0. paid needs the status to be exactly "paid", with
        // the same case.
        if (content.optInt("error_code", -1) == 0 && data != null) {
            result.paid = "paid".equals(data.optString("status"));
            result.amount = data.optInt("amount");
            result.couponAmount = data.optInt("coupon_amount");
        }
        return result;
    }

    /** Amounts in fen; couponAmount is the part coupons paid. */
    public static class Result {
        boolean paid;
        int amount;
        int couponAmount;
        String message;

        public boolean isPaid() {
            return paid;
        }

        public int getAmount() {
            return amount;
        }

        public int getCouponAmount() {
            return couponAmount;
        }

        public String getMessage() {
            return message;
        }
    }
}
