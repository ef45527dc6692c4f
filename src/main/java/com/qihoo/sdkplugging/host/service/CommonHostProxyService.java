/*
 * Runs the main plugin's background work inside this service. onCreate fetches plugin 1's service
 * proxy from ApkPluggingManager, and each later callback is forwarded to it by method name.
 * Without a proxy the service stops itself, and the callbacks return default answers.
 */
package com.qihoo.sdkplugging.host.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Host service for the main plugin's background work, through its ApkPluggingServiceProxy.
 */
public class CommonHostProxyService extends Service {
    private static final String TAG = "CommonHostProxyService";
    private ApkPluggingServiceProxy mProxy = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mProxy = ApkPluggingManager.getInstance().getServiceProxy(1);
        if (mProxy == null) {
            Logger.error(TAG, "no service from the main plugin");
            stopSelf();
            return;
        }
        // The service itself is passed in, so the plugin's onCreate(Service) gets the running
        // service.
        mProxy.call("onCreate", this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object ret = mProxy == null ? null : mProxy.call("onStartCommand", intent, flags, startId);
        // A null or non-Integer answer, for example from a missing method, gives START_NOT_STICKY,
        // so the system does not restart the service for this start.
        return ret instanceof Integer ? (Integer) ret : START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Object binder = mProxy == null ? null : mProxy.call("onBind", intent);
        // Anything that is not an IBinder, null included, becomes null, so the bind is refused.
        return binder instanceof IBinder ? (IBinder) binder : null;
    }

    @Override
    public void onDestroy() {
        if (mProxy != null) {
            mProxy.call("onDestroy");
        }
        super.onDestroy();
    }
}
