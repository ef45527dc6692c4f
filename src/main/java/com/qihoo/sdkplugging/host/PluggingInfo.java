package com.qihoo.sdkplugging.host;

import java.util.ArrayList;

/**
 * The plugins the manager knows of (ApkPluggingNameItem): the working ones, all the zips in the
 * save dir and those in the assets, plus the init result.
 */
public class PluggingInfo {
    public ArrayList mWorkPluginList = new ArrayList();
    public ArrayList mAllLocalPluginList = new ArrayList();
    public ArrayList mAssetPluginList = new ArrayList();
    // -1 not yet known, 0 main plugin working, 1 main plugin closed by the cloud, 3 no main plugin
    public int mPluginInitErrCode = -1;

    public void clearPluginList() {
        mWorkPluginList.clear();
        mAllLocalPluginList.clear();
        mAssetPluginList.clear();
    }
}
