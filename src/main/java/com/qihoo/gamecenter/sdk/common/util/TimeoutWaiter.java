/*
 * Lets one thread wait a bounded time for another's signal. begin arms a fresh one-count latch,
 * and signal or release counts it down. release also drops the latch, after which await returns
 * true at once.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Lets one thread wait, at most a given time, for another to signal. */
public class TimeoutWaiter {

    private CountDownLatch latch;

    public synchronized void begin() {
        latch = new CountDownLatch(1);
    }

    public synchronized boolean isWaiting() {
        return latch != null && latch.getCount() > 0;
    }

    public synchronized void signal() {
        if (latch != null) {
            latch.countDown();
        }
    }

    /** True when signalled in time. */
    public boolean await(long millis) {
        CountDownLatch l;
        // The latch is read under the lock but awaited outside it, so signal and release can take
        // the lock while a thread waits.
        synchronized (this) {
            l = latch;
        }
        if (l == null) {
            return true;
        }
        try {
            return l.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public synchronized void release() {
        if (latch != null) {
            latch.countDown();
            latch = null;
        }
    }
}
