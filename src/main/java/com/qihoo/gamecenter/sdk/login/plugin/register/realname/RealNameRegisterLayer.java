/*
 * Activity plugin that turns a host activity into the real-name page. run sets the orientation
 * from the screen_orientation extra, removes the title bar and installs a control. That control
 * builds RealNameRegisterMainLayout on create and lets it handle back presses first.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;

/** The real-name page (function_code 260): RealNameRegisterMainLayout, which decides what back does. */
public class RealNameRegisterLayer implements PluginLauncher.ActivityPlugin {

	@Override
	public void run(ActivityHost host, final Intent intent) {
		final Activity activity = (Activity) host;
		LoginChecker.setOrientation(intent.getBooleanExtra("screen_orientation", false), activity);
		// requestWindowFeature must come before any content view is set, and that happens later in
		// onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
			private RealNameRegisterMainLayout layout;

			@Override
			public void onCreateControl(Bundle bundle) {
				layout = new RealNameRegisterMainLayout(activity, intent);
				activity.setContentView(layout);
			}

			@Override
			public void onBackPressedControl() {
				// The default back behaviour runs only when the layout reports it did not handle
				// the press.
				if (!layout.onBackPressed()) {
					super.onBackPressedControl();
				}
			}
		});
	}
}
