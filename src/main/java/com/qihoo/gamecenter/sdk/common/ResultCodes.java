package com.qihoo.gamecenter.sdk.common;

/** JSON results the SDK gives its callbacks without running a function. */
public class ResultCodes {
    public static final String RESULT_NOT_INITIALIZED = "{\"error_code\":-1,\"error_msg\":\"sdk not initialized\"}";
}
