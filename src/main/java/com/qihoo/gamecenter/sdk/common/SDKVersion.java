package com.qihoo.gamecenter.sdk.common;

/** The host SDK's version; PLUGIN_VERSION_CODE is set from the main plugin once it loads. */
public class SDKVersion {
    public static final String SDK_NEW_VERSION_NAME = "1.0.0";
    public static final int SDK_NEW_VERSION_CODE = 1000;
    public static int PLUGIN_VERSION_CODE = 0;
}
