package com.qihoo.sdkplugging.host.pluggingitem;

/**
 * One plugin zip on this device (id, version, path) with the flags the cloud config sets on it.
 */
public class ApkPluggingNameItem {
    public int mPluginId = 0;
    public int mPluginVersion = 0;
    public String mApkPath = null;
    // listed in the cloud config
    public boolean configInNet = false;
    // 0 no check, 1 check before load, 2 check after load
    public int signCheck = 0;
    public boolean isPreLoad = false;
    // 0 unchecked, 1 failed, 2 ok, 3 closed
    public int mErrPluginStatus = 0;
    // 0 unverified, 1 ok, 3 the system cannot verify, else failed
    public int signResult = 0;
    // the loaded plugin, null until loaded
    public ApkPluggingItem mPluginItem = null;
}
