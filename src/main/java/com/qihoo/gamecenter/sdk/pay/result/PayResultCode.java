package com.qihoo.gamecenter.sdk.pay.result;

/** The outcome kind of a payment attempt through one pay channel. */
public enum PayResultCode {
    SUCCESS, FAILURE, ONGOING, LOCERROR, ORDER_FAILURE, TOKEN_INVALID, QT_INVALID
}
