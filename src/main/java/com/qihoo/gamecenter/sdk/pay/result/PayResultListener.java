package com.qihoo.gamecenter.sdk.pay.result;

/** Receives a pay channel's outcome and its progress state. */
public interface PayResultListener {

    void onResult(PayResultCode code, String orderId, String msg);

    void onProgress(boolean show, String msg);

    /** The chat-app channel's name for onResult. */
    default void onPayResult(PayResultCode code, String orderId, String msg) {
        onResult(code, orderId, msg);
    }
}
