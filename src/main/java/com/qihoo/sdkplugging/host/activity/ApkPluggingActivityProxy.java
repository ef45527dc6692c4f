package com.qihoo.sdkplugging.host.activity;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;

/**
 * A plugin's screen object, driven by HostProxyActivity: each lifecycle call goes to the
 * screen's public method of the same name (onCreate(Activity, Bundle), onResume(), ...).
 */
public class ApkPluggingActivityProxy {
    private final Object mScreen;

    public ApkPluggingActivityProxy(Object screen) {
        mScreen = screen;
    }

    public Object call(String name, Object... args) {
        return ApkPluggingItem.call(mScreen, name, args);
    }
}
