/*
 * Shows a plugin's screen. onCreate reads the plugin id extra and asks ApkPluggingManager for that
 * plugin's screen proxy. Lifecycle callbacks are then forwarded to the proxy by method name
 * through ApkPluggingActivityProxy. Without a proxy the activity finishes at once, and each later
 * callback skips the plugin because of its null check.
 */
package com.qihoo.sdkplugging.host.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * Host activity for a plugin's screen: shows the view that the extras
 * PROXY.ACTIVITY_OPEN_PLUGGING_ID / PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID ask for, through that
 * plugin's ApkPluggingActivityProxy, and passes its lifecycle on.
 */
public class HostProxyActivity extends Activity {
    private static final String TAG = "HostProxyActivity";
    private ApkPluggingActivityProxy mProxy = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, and that 0 is passed on to the manager unchanged.
        int pluginId = getIntent().getIntExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
        mProxy = ApkPluggingManager.getInstance().getActivityProxy(pluginId);
        if (mProxy == null) {
            Logger.error(TAG, "no screen from plugin " + pluginId);
            finish();
            return;
        }
        // This runs after super.onCreate, so the plugin receives an activity that is already
        // created, together with its saved state.
        mProxy.call("onCreate", this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mProxy != null) {
            mProxy.call("onResume");
        }
    }

    @Override
    protected void onPause() {
        if (mProxy != null) {
            // The plugin is paused before super.onPause, and onDestroy follows the same order, so
            // the plugin acts while the activity is still whole.
            mProxy.call("onPause");
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mProxy != null) {
            mProxy.call("onActivityResult", requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The plugin takes the back press only by returning Boolean.TRUE. A null from a missing or
        // throwing method, as ApkPluggingItem.call gives, falls through to default back handling.
        if (mProxy == null || !Boolean.TRUE.equals(mProxy.call("onBackPressed"))) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mProxy != null) {
            mProxy.call("onDestroy");
        }
        super.onDestroy();
    }
}
