package com.qihoo.sdkplugging.host.service;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

/**
 * A plugin's background-service object, driven by CommonHostProxyService: each lifecycle call
 * goes to its public method of the same name (onCreate(Service), onStartCommand(Intent, int,
 * int), onDestroy()).
 */
public class ApkPluggingServiceProxy {
    private final Object mService;

    public ApkPluggingServiceProxy(Object service) {
        mService = service;
    }

    public Object call(String name, Object... args) {
        return ApkPluggingItem.call(mService, name, args);
    }
}
