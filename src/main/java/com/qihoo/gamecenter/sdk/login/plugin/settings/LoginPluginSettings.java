package com.qihoo.gamecenter.sdk.login.plugin.settings;

/** The login module's switch for trusting every server certificate (Matrix2 turns it off). */
public class LoginPluginSettings {

    private static boolean trustAllCertificates = true;

    public static void setEnabled(boolean enabled) {
        trustAllCertificates = enabled;
    }
}
