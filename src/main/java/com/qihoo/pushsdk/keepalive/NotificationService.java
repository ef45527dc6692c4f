package com.qihoo.pushsdk.keepalive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A second sticky service of the push process, started beside PushService so the system brings
 * the process back after a kill.
 */
public class NotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
