/*
 * Passes everything through to Logger: d, debug and log all write at debug level, info writes at
 * info level, and e and error write at error level. Each pair of names does the same thing.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** The pay module's log; writes through Logger. */
public class PayLog {

    public static void d(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }

    public static void log(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }

    public static void info(String tag, Object... parts) {
        Logger.info(tag, parts);
    }

    public static void e(String tag, Object... parts) {
        Logger.error(tag, parts);
    }

    public static void error(String tag, Object... parts) {
        Logger.error(tag, parts);
    }
}
