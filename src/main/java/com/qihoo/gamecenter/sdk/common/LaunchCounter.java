package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

/** How many times the game has opened the SDK (OpenCountHelper's count, read only). */
public class LaunchCounter {

    public static int getLaunchCount(Context ctx) {
        return ctx == null ? 0 : PrefsUtil.getInt(ctx, OpenCountHelper.KEY);
    }
}
