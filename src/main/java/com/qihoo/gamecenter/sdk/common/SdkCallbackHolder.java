package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Holds the one bridge (registered by Matrix2) through which push and plugin code reach the host. */
public class SdkCallbackHolder {

    public interface BizDataCallback {
        int getSdkVersionCode();

        void sendPushEvent(Context context, String eventName, long time, HashMap other);

        void sendStatEvent(Context context, String eventName, HashMap map);

        void sendCommand(Integer recvPluginId, Integer msgWhat, Object obj);

        void callCpCallback(Object callback, String data);

        int getFailureCode();

        int getUnknownCode();

        String getUserId();

        Activity getWorkActivity();

        /** A push event with its code: sendPushEvent. */
        default void report(Context context, String eventName, long code, Map map) {
            sendPushEvent(context, eventName, code, map == null ? null : new HashMap(map));
        }

        /** A statistics event: sendStatEvent. */
        default void report(Context context, String eventName, Map map) {
            sendStatEvent(context, eventName, map == null ? null : new HashMap(map));
        }
    }

    private static BizDataCallback callback;

    public static void register(Context context, BizDataCallback cb) {
        callback = cb;
    }

    public static BizDataCallback getCallback() {
        return callback;
    }

    /** A command to a plugin through the bridge; dropped before the bridge is registered. */
    public static void sendEvent(Integer recvPluginId, Integer cmdId, Object data) {
        if (callback != null) {
            callback.sendCommand(recvPluginId, cmdId, data);
        }
    }
}
