package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/** Counts the SDK's opens in the game (kept in prefs). */
public class OpenCountHelper {

    static final String KEY = "sdk_open_count";

    /** Counts this open and returns the count including it. */
    public static int getOpenCount(Context ctx) {
        int count = PrefsUtil.getInt(ctx, KEY) + 1;
        PrefsUtil.putInt(ctx, KEY, count);
        return count;
    }
}
