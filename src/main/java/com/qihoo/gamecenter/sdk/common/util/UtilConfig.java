package com.qihoo.gamecenter.sdk.common.util;

/** Configuration shared by the utility classes. */
public class UtilConfig {
    /** The login plugin's config, set by Matrix2 once the login module is attached. */
    public static Object loginPluginConfig;
}
