/*
 * Hosts the Sina Weibo binding screen inside a container activity: run configures the host window
 * and installs a control object. That control builds the bind view on create, releases it on
 * destroy, and reports a "null" result on back press. The activity and intent captured by run are
 * shared with the inner control class, so run must come before any control callback.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;
import com.qihoo.gamecenter.sdk.common.util.Logger;

public class BindSinaWeiboLayer implements PluginLauncher.ActivityPlugin {
    private Activity activity;
    private Intent intent;

    private WeiBoBindView bindView;

  @Override
  public void run(ActivityHost activity, Intent intent) {
    this.activity = (Activity)activity;
    this.intent = intent;
    LoginChecker.setOrientation(intent.getExtras().getBoolean("screen_orientation", true), this.activity);
    // Both window features are requested here, before onCreateControl calls setContentView, since
    // Android rejects feature requests once content is set.
    this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.activity.requestWindowFeature(Window.FEATURE_PROGRESS);
    try {
      ((ActivityControlHost)this.activity).setActivityControl(new SinaWeiboActivityControl(activity));
    } catch (Exception e) {
      Logger.error("BindSinaWeiboLayer", "", e);
    }
  }

  class SinaWeiboActivityControl extends BaseActivityControl {
    public SinaWeiboActivityControl(ActivityHost host) {
      super(host);
    }

    @Override
    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
      super.onActivityResultControl(requestCode, resultCode, data);
    }

    @Override
    public void onPauseControl() {
      super.onPauseControl();
    }

    @Override
    public void onCreateControl(Bundle bundle) {
        super.onCreateControl(bundle);
        // The view is kept in the outer field so onDestroyControl can call onFinish on the same
        // instance.
        bindView = new WeiBoBindView(activity, intent);
      activity.setContentView(bindView);
    }

    @Override
    public void onDestroyControl() {
      super.onDestroyControl();
        bindView.onFinish();
    }

    @Override
    public void onBackPressedControl() {
      super.onBackPressedControl();
        ((ActivityControlHost)activity).execCallback("null");
        activity.finish();
    }

  }
}
