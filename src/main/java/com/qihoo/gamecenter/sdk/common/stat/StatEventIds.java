/*
 * Constant event ids that plugin-manager code passes to statistics reporting; each value is the
 * literal id sent with the event.
 */
package com.qihoo.gamecenter.sdk.common.stat;

/** Event ids of the plugin manager's statistics. */
public class StatEventIds {
    public static final String MAIN_PLUGIN_CLOSED = "360sdk_main_plugin_closed";
    public static final String ASSET_MAIN_PLUGIN_MISSING = "360sdk_asset_main_plugin_missing";
    public static final String PLUGIN_CONF_LOADED = "360sdk_plugin_conf_loaded";
    public static final String PLUGIN_CONF_NOT_FOUND = "360sdk_plugin_conf_not_found";
}
