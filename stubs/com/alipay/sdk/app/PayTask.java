/*
 * Stand-in for the Alipay wallet SDK's pay call (a billing service, not served here): it answers
 * every order unpaid, in the SDK's result text: cancelled (6001) for an order, a format error
 * (4001) for an empty one.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks until the payment ends (here: at once) and returns its result text. */
    public String pay(String orderInfo, boolean showLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4001};memo={数据格式不正确};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消支付操作};result={}";
    }
}
