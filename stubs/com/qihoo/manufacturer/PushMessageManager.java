/*
 * Stand-in for the vendor-push library's message manager (not served): hands each push message
 * and push event to the one listener the SDK registers.
 */
package com.qihoo.manufacturer;

import android.content.Context;

public class PushMessageManager {

    public interface PushMessageListener {
        void onMessage(Context context, PushMessageModel model);
    }

    private static final PushMessageManager instance = new PushMessageManager();
    private volatile PushMessageListener listener;

    public static PushMessageManager getInstance() {
        return instance;
    }

    public void setListener(PushMessageListener listener) {
        this.listener = listener;
    }

    public void sendMessage(Context context, PushMessageModel model) {
        PushMessageListener l = listener;
        if (l != null) {
            l.onMessage(context, model);
        }
    }
}
