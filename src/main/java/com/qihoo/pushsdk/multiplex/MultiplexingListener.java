package com.qihoo.pushsdk.multiplex;

/**
 * Told by MultiplexingManager whether this app's push service may run.
 */
public interface MultiplexingListener {
    void onStartAllowed();

    void onStopRequired();
}
