package com.qihoo.gamecenter.sdk.login.plugin;

/** UI texts of the login plugin, by key. */
public class PluginStrings {

    public enum StringKey {
        network_not_connected("网络未连接，请检查网络设置");

        final String text;

        StringKey(String text) {
            this.text = text;
        }
    }

    public static String getString(StringKey key) {
        return key == null ? "" : key.text;
    }
}
