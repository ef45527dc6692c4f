package com.qihoo.sdkplugging.host;

/**
 * Integer commands between the host SDK (id 31) and the plugins (ids 1 to 30): the plugin
 * manager, the host's command handler and each plugin's entry take commands through it.
 */
public interface PluggingCommandCallback {
    Object doPluggingCommand(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj);
}
