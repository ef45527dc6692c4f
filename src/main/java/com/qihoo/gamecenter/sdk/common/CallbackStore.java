package com.qihoo.gamecenter.sdk.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The one registry of result callbacks: a callback is registered for an id that travels in an
 * Intent as "callback_id"; the screen that finishes finds the callback by it. Id 0 is never
 * given (an Intent without the extra reads 0).
 */
public class CallbackStore {

    private static final AtomicLong nextId = new AtomicLong(1);
    private static final ConcurrentHashMap<Long, IDispatcherCallback> callbacks = new ConcurrentHashMap<Long, IDispatcherCallback>();

    public static long register(IDispatcherCallback callback) {
        long id = nextId.getAndIncrement();
        if (callback != null) {
            callbacks.put(id, callback);
        }
        return id;
    }

    public static IDispatcherCallback get(long id) {
        return callbacks.get(id);
    }

    /** Takes the callback out once its screen has answered. */
    public static IDispatcherCallback remove(long id) {
        return callbacks.remove(id);
    }
}
