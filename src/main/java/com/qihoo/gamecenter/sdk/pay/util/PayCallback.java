package com.qihoo.gamecenter.sdk.pay.util;

/** The outcome of a pay or recharge order: a result code, its data and the trade id. */
public interface PayCallback {
    void onResult(int code, Object data, String tradeId);
}
