package com.qihoo.gamecenter.sdk.login.plugin.manager;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;

/** The login module's link to the game: the activity it works for, the kept session, its config. */
public class LoginPluginManager {

    private static LoginPluginManager instance;

    private Activity activity;

    public static synchronized LoginPluginManager getInstance() {
        if (instance == null) {
            instance = new LoginPluginManager();
        }
        return instance;
    }

    public void attach(Activity activity) {
        this.activity = activity;
        LoginChecker.init(activity);
    }

    /** The login's config: auto-login on ("1", the plugin's setting, commands 20024/20025) and the game's orientation. */
    public Bundle getLoginConfig() {
        Bundle config = new Bundle();
        if (activity != null) {
            config.putString("try_auto_login", PrefsUtil.getString(activity, "try_auto_login", "1", "autologin_config"));
            config.putBoolean("screen_orientation",
                    activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
        return config;
    }
}
