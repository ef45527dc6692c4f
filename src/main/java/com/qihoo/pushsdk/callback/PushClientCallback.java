package com.qihoo.pushsdk.callback;

import com.qihoo.pushsdk.message.MessagePacket;

/**
 * What PushClient reports from its connection.
 */
public interface PushClientCallback {
    /** @return true when the packet was handled */
    boolean onMessageReceived(MessagePacket packet);

    void onBindSuccess();

    void onConnectCanceled();
}
