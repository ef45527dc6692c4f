package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Login-plugin error log; writes through Logger at error level. */
public class ErrorLog {

    public static void log(String tag, Object... parts) {
        Logger.error(tag, parts);
    }

    public static void error(String tag, String msg, Throwable t) {
        Logger.error(tag, msg, t);
    }
}
