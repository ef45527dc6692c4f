/*
 * Builds and posts push notifications. newBuilder makes sure the "push" channel exists on API 26
 * and later, and picks a small icon. showNotification fills in the title and text, attaches the
 * app's launch intent when there is one, and takes the notification id from a shared counter. When
 * PushClientConfig's maximum is positive, ids wrap modulo that maximum, so new posts replace
 * earlier ones.
 */
package com.qihoo.pushsdk.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientConfig;

/**
 * Posts push notifications: a tap opens the app. With a maximum number set, the oldest is
 * replaced once that many are shown.
 */
public class NotificationUtil {
    private static final String CHANNEL = "push";
    private static int count;

    public static void showNotification(Context context, PushMessageModel model) {
        NotificationCompat.Builder builder = newBuilder(context)
                .setContentTitle(model.title).setContentText(model.content).setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An app with no launch intent still gets the notification, but without a content intent.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        int max = PushClientConfig.getMaxNotificationNumber();
        int id;
        synchronized (NotificationUtil.class) {
            // With max 3, the ids run 0, 1, 2, 0, and the fourth post replaces the first because
            // its tag and id match. The lock keeps concurrent posts from reading the same count.
            id = max > 0 ? count++ % max : count++;
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(CHANNEL, id, builder.build());
    }

    /** A builder on the push channel, with the alpha icon set in PushClientConfig or the app icon. */
    public static NotificationCompat.Builder newBuilder(Context context) {
        // Creating the channel again with the same id leaves a single "push" channel, so this runs
        // on every build.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        String alphaIcon = PushClientConfig.getAlphaIconName();
        // getIdentifier returns 0 when no drawable has that name, which falls through to the app
        // icon.
        int icon = TextUtils.isEmpty(alphaIcon) ? 0
                : context.getResources().getIdentifier(alphaIcon, "drawable", context.getPackageName());
        if (icon == 0) {
            icon = context.getApplicationInfo().icon;
        }
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat);
    }
}
