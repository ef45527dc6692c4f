/*
 * Keeps one process-wide list of listener objects, each held once (by equals), and hands callers
 * copies so they can iterate while other threads register.
 */
package com.qihoo.gamecenter.sdk.common.listener;

import java.util.ArrayList;
import java.util.List;

/** Holds the listeners the SDK's modules register at start. */
public class ListenerRegistry {

    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    /**
     * Guarded by this instance's lock in register and getListeners.
     */
    final List<Object> listeners = new ArrayList<Object>();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized List<Object> getListeners() {
        return new ArrayList<Object>(listeners);
    }
}
