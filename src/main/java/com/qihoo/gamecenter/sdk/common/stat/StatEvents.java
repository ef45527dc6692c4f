/*
 * Constant event ids for the SDK's statistics reports. They cover first and regular opens, plugin
 * loading and failure, plugin-based pay and login, cloud-gaming detection and local plugin
 * configuration.
 */
package com.qihoo.gamecenter.sdk.common.stat;

/** Event ids of the SDK's statistics. */
public class StatEvents {
    public static final String FIRST_OPEN = "360sdk_first_open";
    /**
     * The only constant ending in an underscore; its name marks it as a prefix rather than a
     * complete id.
     */
    public static final String VERSION_OPEN_PREFIX = "360sdk_open_version_";
    public static final String SDK_OPEN = "360sdk_open";
    public static final String PLUGIN_LOAD_SUCCESS = "360sdk_plugin_load_success";
    public static final String PAY_WITH_PLUGIN = "360sdk_pay_with_plugin";
    public static final String LOGIN_WITH_PLUGIN = "360sdk_login_with_plugin";
    public static final String PLUGIN_LOAD_FAILED = "360sdk_plugin_load_failed";
    public static final String PLUGIN_DIR_NOT_READY = "360sdk_plugin_dir_not_ready";
    public static final String HAIMAYUN_FILE_FOUND = "360sdk_haimayun_file_found";
    public static final String LOCAL_CONFIG_INVALID = "360sdk_plugin_local_config_invalid";
    public static final String LOCAL_CONFIG_LOADED = "360sdk_plugin_local_config_loaded";
}
