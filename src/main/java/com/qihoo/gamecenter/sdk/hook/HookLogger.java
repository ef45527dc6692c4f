package com.qihoo.gamecenter.sdk.hook;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Trace log of the pay/share hooks (tag "jw" when none is given); writes through Logger. */
public class HookLogger {

    public static void log(String msg) {
        Logger.debug("jw", msg);
    }

    public static void log(String tag, String msg) {
        Logger.debug(tag, msg);
    }
}
