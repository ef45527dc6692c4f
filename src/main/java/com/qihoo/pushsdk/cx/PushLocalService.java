/*
 * Receives intents from PushService and turns each one into a PushMessageModel that it hands to
 * PushMessageManager. The intent's extras pick the branch. A message payload is either forwarded
 * raw or parsed by type into a pass-through or a notification, and a notification is also shown
 * and reported to QDasManager. The restart, bindSuccess, connectCanceled, set_alias and
 * unset_alias keys carry connection and alias events. Keys are tested in that order, only the
 * first match is handled, and an intent with none of them is ignored.
 */
package com.qihoo.pushsdk.cx;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NotificationUtil;
import com.qihoo.qdas.QDasManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收从{@link PushService}传过来的推送通知和事件,
 * 进行协议解析并且交给 PushMessageManager 分发.
 */
public class PushLocalService extends Service {
    private final static String TAG = PushLocalService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns START_STICKY on every path, so the system may recreate the service with a null
     * intent, which falls through without doing anything.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("message")) {
                    String message = bundle.getString("message");
                    // getLong yields 0 when message_id is absent, so such a message is still
                    // dispatched with messageId "0".
                    Long messageId = bundle.getLong("message_id");
                    // With the close-parse preference on, the whole payload goes out as a
                    // pass-through message without its type being read, so the SDK shows no
                    // notification itself in this mode.
                    if (PushClientConfig.getCloseSdkParseMessage(this)) {
                        // 把透传信息传给第三方
                        PushMessageModel pushMessageModel = new PushMessageModel();
                        pushMessageModel.messageId = String.valueOf(messageId);
                        pushMessageModel.messageSource = "qihoo";
                        pushMessageModel.messageType = "key_receive_through_message";
                        pushMessageModel.passThrough = 1;
                        pushMessageModel.content = message;
                        PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                    } else {
                        // The type string from MessagePacket picks the branch; only transmission
                        // and notification are handled, and any other type is just logged.
                        String msgType = MessagePacket.getMessageType(message);
                        if (TextUtils.equals(msgType, "transmission")) {
                            // 透传消息
                            try {
                                JSONObject root = new JSONObject(message);
                                // getJSONObject throws JSONException when transmission is missing
                                // or is not an object, and the catch below only prints the stack
                                // trace.
                                JSONObject transmission = root.getJSONObject("transmission");
                                if (transmission != null) {
                                    // optString returns an empty string for a missing content
                                    // field, so an empty pass-through is still delivered.
                                    String content = transmission.optString("content");
                                    // 把透传信息传给第三方
                                    PushMessageModel pushMessageModel = new PushMessageModel();
                                    pushMessageModel.content = content;  // 客户端传下的透传消息内容
                                    pushMessageModel.messageId = String.valueOf(messageId);
                                    pushMessageModel.messageSource = "qihoo";
                                    pushMessageModel.messageType = "key_receive_through_message";
                                    pushMessageModel.passThrough = 1;
                                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                                } else {
                                    LogUtils.e(TAG, "透传数据格式错误");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (TextUtils.equals(msgType, "notification")) {
                           // 通知栏通知
                            try {
                                JSONObject root = new JSONObject(message);
                                // optString returns a nested object as its JSON text, which
                                // parseNotification then reads; an absent field gives "", and the
                                // message is then dropped without a log.
                                String notification = root.optString("notification");
                                if (!TextUtils.isEmpty(notification)) {
                                    // 把通知栏的通知传给第三方
                                    PushMessageModel pushMessageModel = new PushMessageModel();
                                    // Dispatch, display and the QDasManager event below all reuse
                                    // this one model, after its id and type have been set.
                                    pushMessageModel.parseNotification(notification);
                                    pushMessageModel.messageId = String.valueOf(messageId);
                                    pushMessageModel.messageSource = "qihoo";
                                    pushMessageModel.messageType = "key_notification_arrived";
                                    pushMessageModel.passThrough = 0;
                                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);

                                    NotificationUtil.showNotification(getApplicationContext(), pushMessageModel);

                                    QDasManager.notificationEnableEvent(getApplicationContext(), pushMessageModel);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogUtils.e(TAG, "this msg type is not supported");
                        }
                    }
                } else if (bundle.containsKey("restart")) {
                    // The client is started again only when PushClientAgent reports that a restart
                    // is needed; a failure during start is only printed.
                    LogUtils.i(TAG, "The PushService is restarted ,the PushClient need to restart...");
                    if (PushClientAgent.getInstance().getNeedRestart()) {
                        try {
                            PushClientAgent.getInstance().start(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (bundle.containsKey("bindSuccess")) {
                    LogUtils.i(TAG, "bindSuccess");
                    // Connection events carry no payload: only source and type are set, so
                    // listeners tell them apart by messageType alone.
                    PushMessageModel pushMessageModel = new PushMessageModel();
                    pushMessageModel.messageSource = "qihoo";
                    pushMessageModel.messageType = "key_on_connected";
                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                } else if (bundle.containsKey("connectCanceled")) {
                    LogUtils.i(TAG, "Connect canceled!");
                    PushMessageModel pushMessageModel = new PushMessageModel();
                    pushMessageModel.messageSource = "qihoo";
                    pushMessageModel.messageType = "key_on_disconnected";
                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                } else if (bundle.containsKey("set_alias")) {
                    // set_alias holds the alias, and set_alias_success holds the outcome, which
                    // reads false when the extra is absent.
                    PushMessageModel pushMessageModel = new PushMessageModel();
                    pushMessageModel.messageSource = "qihoo";
                    pushMessageModel.messageType = "key_on_set_alias";
                    pushMessageModel.alias = bundle.getString("set_alias");
                    pushMessageModel.aliasSuccess = bundle.getBoolean("set_alias_success");
                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                } else if (bundle.containsKey("unset_alias")) {
                    // Unsetting reuses the key_on_set_alias type with an empty alias, so receivers
                    // can tell set from unset only by the alias value.
                    PushMessageModel pushMessageModel = new PushMessageModel();
                    pushMessageModel.messageSource = "qihoo";
                    pushMessageModel.messageType = "key_on_set_alias";
                    pushMessageModel.alias = "";
                    pushMessageModel.aliasSuccess = bundle.getBoolean("set_alias_success"); // 默认是false
                    PushMessageManager.getInstance().sendMessage(this, pushMessageModel);
                }
            }
        }

        return Service.START_STICKY;
    }
}
