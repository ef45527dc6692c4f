package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Login-plugin debug log; writes through Logger. */
public class DebugLog {

    public static void log(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }
}
