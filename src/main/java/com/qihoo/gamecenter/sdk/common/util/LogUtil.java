package com.qihoo.gamecenter.sdk.common.util;

/** Entry-class debug log; writes through Logger. */
public class LogUtil {

    public static void debug(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }

    public static void log(String msg) {
        Logger.debug("LogUtil", msg);
    }
}
