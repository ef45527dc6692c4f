package com.qihoo.gamecenter.sdk.support.utils;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Support-module log; writes through Logger. */
public class LogUtils {

    public static void log(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }
}
