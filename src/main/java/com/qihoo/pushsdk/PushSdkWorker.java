/*
 * Sets up push when the app starts and routes each delivered message: pass-through messages reach
 * PushBizEnter together with their id, content and the SDK callback.
 */
package com.qihoo.pushsdk;

import android.app.Application;
import android.content.Context;

import com.qihoo.gamecenter.gamepush.PushBizEnter;
import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;

/**
 * Starts push for the SDK (Matrix2.initInApplication2) and listens to what it delivers: a
 * pass-through message is a game push, handled by PushBizEnter.
 */
public class PushSdkWorker implements PushMessageManager.PushMessageListener {
    private static final String TAG = "PushSdkWorker";

    public static void initPushWorker(Application app) {
        Context context = app.getApplicationContext();
        AppContext.setContext(context);
        // The listener is registered before the client starts, so it is in place when delivery
        // begins.
        PushMessageManager.getInstance().setListener(new PushSdkWorker());
        PushClientAgent.getInstance().start(context);
    }

    @Override
    public void onMessage(Context context, PushMessageModel model) {
        LogUtils.d(TAG, model.messageType + ", id " + model.messageId);
        // The type must match exactly; any other message type stops at the log line above.
        if ("key_receive_through_message".equals(model.messageType)) {
            new PushBizEnter().doPush(context, model.messageId, model.content, true, SdkCallbackHolder.getCallback());
        }
    }
}
