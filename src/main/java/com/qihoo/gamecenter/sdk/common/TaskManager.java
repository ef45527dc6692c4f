package com.qihoo.gamecenter.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's background tasks; destroy stops them and lets the next start begin afresh. */
public class TaskManager {

    private static TaskManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void stop() {
        executor.shutdownNow();
    }

    public void release() {
        synchronized (TaskManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
