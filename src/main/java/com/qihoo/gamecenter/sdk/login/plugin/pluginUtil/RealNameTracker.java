package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/** The real-name registration in progress: its status (2 running, 0 done) and the smrzCode it runs under. */
public class RealNameTracker {

    private static final String FILE = "realname_tracker";

    public static void saveStatus(Context ctx, int status, String smrzCode) {
        PrefsUtil.putInt(ctx, "status", status, FILE);
        PrefsUtil.putString(ctx, "smrz_code", smrzCode, FILE);
    }

    public static void updateStatus(Context ctx, int status) {
        PrefsUtil.putInt(ctx, "status", status, FILE);
    }
}
