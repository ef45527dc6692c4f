/*
 * Starts the personal center inside a host activity. run casts the host to an Activity, requests a
 * window without a title bar and with the progress feature, and fixes the orientation to the
 * current one. It then hands the host a PersonalActivityControl built for that orientation.
 * isLandscape reads the activity field, so it works only after run has set it.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

public class PersonalCenterLayer implements PluginLauncher.ActivityPlugin {

    private Activity activity;
    
    protected boolean isLandscape() {
       return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    @Override
    public void run(ActivityHost host, Intent intent) {
        Logger.info("PersonalCenterLayer", "run Entry!");
        activity = (Activity) host;
        // Android requires window features to be requested before the activity's content is set,
        // so these calls come first.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        boolean landscape = isLandscape();
        SdkUtils.setOrientation(landscape, activity);
        // Any Throwable here, including a ClassCastException when the host is not an
        // ActivityControlHost, is logged and swallowed, so run still returns normally.
        try {
            ((ActivityControlHost) activity).setActivityControl(new PersonalActivityControl(host, landscape));
        } catch (Throwable e) {
            Logger.error("PersonalCenterLayer", "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

}
