package com.qihoo.gamecenter.sdk.support.forward;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Intents the game forwards to the SDK (Matrix2.forwardIntent): the WeChat answer that reached the
 * game's own WXEntryActivity goes to the SDK part whose WeChat request waits for it. There is no
 * manager while no request waits.
 */
public class ForwardManager {

    private static ForwardManager instance;

    private final IWXAPI api;
    private final IWXAPIEventHandler handler;

    private ForwardManager(IWXAPI api, IWXAPIEventHandler handler) {
        this.api = api;
        this.handler = handler;
    }

    /** Called by the part that sends a WeChat request (login, share) with its answer handler. */
    public static synchronized void setWeixinHandler(IWXAPI api, IWXAPIEventHandler handler) {
        instance = api == null ? null : new ForwardManager(api, handler);
    }

    public static synchronized ForwardManager getInstance() {
        return instance;
    }

    public void handleIntent(Intent intent) {
        api.handleIntent(intent, handler);
    }
}
