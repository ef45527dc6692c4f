package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import android.content.Context;

import com.qihoo.sdkplugging.host.ApkPluggingManager;

/** Passes a result code with its data to the plugin whose command the host is serving. */
public class CodeNotifier {

    public static void notifyCode(Context ctx, int code, String data) {
        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(code, data);
    }
}
