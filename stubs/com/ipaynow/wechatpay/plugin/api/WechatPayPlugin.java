/*
 * Stand-in for the ipaynow WeChat pay plugin (a billing service, not served here): it answers
 * every payment unpaid on the main thread through ReceivePayResult: cancelled ("02") for given
 * pay params, failed ("01") for none.
 */
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

public class WechatPayPlugin {

    private static final WechatPayPlugin instance = new WechatPayPlugin();

    private ReceivePayResult receiver;

    public static WechatPayPlugin getInstance() {
        return instance;
    }

    public WechatPayPlugin init(Activity activity) {
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String params) {
        final ReceivePayResult r = receiver;
        final ResponseParams result = new ResponseParams();
        if (TextUtils.isEmpty(params)) {
            result.respCode = "01";
            result.errorCode = "PARAMS_EMPTY";
            result.respMsg = "支付参数为空";
        } else {
            result.respCode = "02";
            result.errorCode = "";
            result.respMsg = "支付取消";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (r != null) {
                    r.onIpaynowTransResult(result);
                }
            }
        });
    }
}
