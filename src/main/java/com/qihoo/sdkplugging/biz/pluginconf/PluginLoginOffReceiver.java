/*
 * Listens for the plugin's log-off broadcast and forwards it to the host as a command through
 * ApkPluggingManager. registerReceiver must be called with a receiver, such as an instance of this
 * class, before a broadcast can arrive; it ignores null arguments and only logs registration
 * errors.
 */
package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

public class PluginLoginOffReceiver extends BroadcastReceiver{
	public static void registerReceiver(Context context, BroadcastReceiver receiver){
		if(context==null || receiver==null){
			return;
		}
		try{
			IntentFilter filter = new IntentFilter();
			filter.addAction("360sdk_plugin_action_login_off_tag");
			// From Android 13 on, a receiver for app broadcasts must say who may send; the plugin runs in this app
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
			Logger.debug("logout_from_apk", "");
		}catch(Throwable e){
			Logger.debug("logout_from_apk", "" + e.toString());
		}
	}
	

	/**
	 * The login_off_from extra is read only for the log line; missing extras leave it 0, and the
	 * same command goes to the host whatever its value.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		int loginType = 0;
		try{
			loginType = intent.getExtras().getInt("login_off_from");
		}catch(Exception e){}
		
		Logger.debug("logout_from_apk", "开始处理退出登录广播，from："+loginType);
		ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20028, ApkPluggingManager.getInstance().getWorkActivity());
	}
}
