package com.qihoo.pushsdk.cx;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.CommonConfig;

/**
 * Starts push with the game's app id and the device id, and remembers that it should run, so
 * PushLocalService may start it again.
 */
public class PushClientAgent {
    private static final PushClientAgent instance = new PushClientAgent();
    private volatile boolean needRestart;

    public static PushClientAgent getInstance() {
        return instance;
    }

    public boolean getNeedRestart() {
        return needRestart;
    }

    public void start(Context context) {
        needRestart = true;
        PushService.startPush(context, String.valueOf(CommonConfig.getAppId(context)), PushClientConfig.getDeviceId(context));
    }
}
