package com.qihoo.gamecenter.sdk.common;

/** Registers a callback in CallbackStore and gives its id. */
public class CallbackIdGenerator {

    public static long generateId(IDispatcherCallback callback) {
        return CallbackStore.register(callback);
    }
}
