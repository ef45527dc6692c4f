package com.qihoo.gamecenter.sdk.common;

/** Registers a callback in CallbackStore and gives its id. */
public class CallbackRegistry {

    public static long register(IDispatcherCallback callback) {
        return CallbackStore.register(callback);
    }
}
