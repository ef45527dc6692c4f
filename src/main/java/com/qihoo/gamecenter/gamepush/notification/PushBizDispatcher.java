/*
 * Turns a PushMessage into a system notification. dispatch posts a push that is not type 2 at
 * once, on the calling thread. For type 2 it starts a thread that downloads pure_image through
 * ConnectionFactory and decodes it. It then posts with a big-picture style, or, when no bitmap
 * comes out, reports the failure twice through the callback and posts nothing. show builds a
 * broadcast Intent that carries the push's fields to NotificationReceiver.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.qihoo.gamecenter.gamepush.notification.model.PushMessage;
import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.pushsdk.utils.NotificationUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Posts a game push as a notification; a tap goes to NotificationReceiver with the push's
 * action. An image push (type 2) loads its picture first.
 */
public class PushBizDispatcher {
    /**
     * Created lazily on first getInstance; the context is not kept.
     */
    private static PushBizDispatcher instance;

    /**
     * synchronized so two first callers cannot create two instances; context is not used.
     */
    public static synchronized PushBizDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new PushBizDispatcher();
        }
        return instance;
    }

    public void dispatch(final Context context, final PushMessage message, final SdkCallbackHolder.BizDataCallback callback) {
        // Every type code other than 2 is shown as text without an image, including 0 for a
        // missing or non-numeric push_type.
        if (message.getPushTypeCode() != 2) {
            show(context, message, null);
            return;
        }
        // Network IO runs off the calling thread, and show is then called from this worker thread.
        new Thread("GamePushImage") {
            @Override
            public void run() {
                Bitmap image = null;
                try {
                    // Any failure in these steps is logged and leaves image null. decodeStream
                    // also returns null for data it cannot decode, which takes the same failure
                    // path.
                    HttpURLConnection conn = ConnectionFactory.open(message.getPureImage());
                    InputStream in = conn.getInputStream();
                    image = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    Logger.error("PushBizDispatcher", "image load failed ", e);
                }
                if (image == null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("pushid", message.getPushId());
                    map.put("push_sdk_id", message.getSdkId());
                    map.put("errmsg", "pure_image load failed");
                    // The failure goes out as two reports with the same map: one under the push's
                    // sdk id with code 5, and one as a named event.
                    callback.report(context, message.getSdkId(), 5L, map);
                    callback.report(context, "360pushsdk_prefix_showed_failed", map);
                } else {
                    show(context, message, image);
                }
            }
        }.start();
    }

    private void show(Context context, PushMessage message, Bitmap image) {
        Intent tap = new Intent().setClassName(context, "com.qihoo.gamecenter.gamepush.notification.NotificationReceiver")
                .putExtra("pushid.action", message.getAction())
                .putExtra("push.activity", message.getActivity())
                .putExtra("pushid.packagename", message.getPackageName())
                .putExtra("push.webview.url", message.getUrl())
                .putExtra("push.webview.download.url", message.getDownloadUrl())
                .putExtra("pushid", message.getPushId())
                .putExtra("sdk.pushid", message.getSdkId())
                .putExtra("sdk.push.type", message.getPushType());
        // The sdk id's hash is both the PendingIntent request code and the notification id, under
        // tag "gamepush". Two pushes with the same sdk_id therefore share one slot: the second
        // notify replaces the first, and FLAG_UPDATE_CURRENT gives the existing PendingIntent the
        // new extras.
        int id = message.getSdkId().hashCode();
        NotificationCompat.Builder builder = NotificationUtil.newBuilder(context)
                .setContentTitle(message.getTitle()).setContentText(message.getContent()).setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (image != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("gamepush", id, builder.build());
        Logger.debug("PushBizDispatcher", "shown ", message);
    }
}
