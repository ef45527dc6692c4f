/*
 * Forwards the tag and parts unchanged to Logger.debug.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** Login-plugin log; writes through Logger. */
public class PluginLog {

    public static void debug(String tag, Object... parts) {
        Logger.debug(tag, parts);
    }
}
