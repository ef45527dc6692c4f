/*
 * Stand-in for the iapppay SDK (a billing service, not served here): it answers every payment
 * unpaid on the main thread through IPayResultCallback: cancelled for an order with a transid,
 * failed for one without.
 */
package com.iapppay.alpha.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;

public class IAppPay {

    public static final int PAY_FAIL = 1;
    public static final int PAY_CANCEL = 2;

    public static void init(Activity activity, String appId, String acid) {
    }

    /** params: "transid=..&appid=..". */
    public static void startPay(Activity activity, String params, int payType, final IPayResultCallback callback) {
        final boolean order = params != null && params.matches("(.*&)?transid=[^&]+(&.*)?");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (order) {
                    callback.onPayResult(PAY_CANCEL, null, "用户取消支付");
                } else {
                    callback.onPayResult(PAY_FAIL, null, "订单参数错误");
                }
            }
        });
    }
}
