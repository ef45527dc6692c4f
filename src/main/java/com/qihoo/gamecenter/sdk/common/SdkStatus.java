/*
 * Keeps the SDK's start state in a static field and logs each change; STATE_READY is the named
 * value.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.util.Logger;

/** The SDK's start state. */
public class SdkStatus {

    public static final int STATE_READY = 1;

    private static int state;

    public static void setState(Context ctx, int newState) {
        state = newState;
        Logger.info("SdkStatus", "state ", state);
    }
}
