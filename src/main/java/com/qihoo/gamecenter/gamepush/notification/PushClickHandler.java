/*
 * Turns a notification-click intent into an activity launch and reports the outcome through the
 * shared callback. handleClick reads the push extras and picks an action. Action 1 opens the
 * installed app, or a container page for the download URL when the app is missing. Action 2 opens
 * a container page for the web URL. The intent is built by one of two private helpers. Invalid
 * click parameters are reported as a click failure, but handling still goes on. A click is
 * reported as successful only after startActivity returns without throwing.
 */
package com.qihoo.gamecenter.gamepush.notification;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.util.NotificationUtil2;
import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PushClickHandler{
	/**
	 * Always returns a new intent aimed at the container activity, so callers can add extras
	 * without a null check.
	 */
	private Intent createContainerIntent(Context context, String packageName) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        // With a package name the component is placed in that package; without one it resolves
        // within the caller's own package.
        if (!TextUtils.isEmpty(packageName)) {
            intent.setClassName(packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        } else {
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        }
        
        // Passes a boolean that is true only when the current configuration is landscape.
        intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        return intent;
    }
	
	/**
	 * Returns null when the context or package name is missing, or when no launch intent can be
	 * resolved for the package.
	 */
	private Intent createLaunchIntent(Context context, String packageName, String activityName){
		Intent intent = null;
        if (context != null && !TextUtils.isEmpty(packageName)) {
            if (!TextUtils.isEmpty(activityName)) {
                intent = new Intent();
                boolean isSucc = false;
                try {
                    intent.setClassName(packageName, activityName);
                    isSucc = true;
                } catch (Exception e) {
                	Logger.debug("DoPushNotificationReceiver", e);
                }
                // When setting the explicit activity throws, it falls back to the package's
                // default launch intent.
                if (!isSucc) {  //降级处理
                    intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                }
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            }
            // getLaunchIntentForPackage can return null, for example when the package has no
            // launchable activity.
            if (intent == null) {
                return null;
            }
            Logger.debug("DoPushNotificationReceiver", "launchIntent " + " activity " + " getComponent:",(intent.getComponent()!=null ? intent.getComponent().toString() : ""));
            // setFlags replaces any flags already on the intent, including those from the
            // package's launch intent, so the caller adds NEW_TASK afterwards.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        } else {
        	Logger.debug("DoPushNotificationReceiver", "invalide params ,param  is empty  in call openAppLuncher.");
            return null;
        }
	}

	public void handleClick(Context context, Intent intent, boolean isFromHost) {
	        if (context == null || intent == null) {
	            return;
	        }
	        Logger.debug("DoPushNotificationReceiver", "------- 由" + (isFromHost ? "母体" : "插件") + "处理本次通知栏点击动作 (开始) -------");
	        // A missing action extra defaults to 0, which counts as invalid below and hits the
	        // switch's default case, so nothing is launched.
	        int pushAction = intent.getIntExtra("pushid.action", 0);
	        String activityName = intent.getStringExtra("push.activity");
	        String packageName = intent.getStringExtra("pushid.packagename");
	        String webviewUrl = intent.getStringExtra("push.webview.url");
	        String pushId = intent.getStringExtra("pushid");
	        String pushSdkId = intent.getStringExtra("sdk.pushid");
	        String pushType = intent.getStringExtra("sdk.push.type");
	        String pushDownloadUrl = intent.getStringExtra("push.webview.download.url");
	        // 打开容器页面时使用的包名
	        String containerPkgName = intent.getStringExtra("push.notification.pkg.pname");

	        // The callback may be null, so every report below is guarded.
	        SdkCallbackHolder.BizDataCallback mHostPluginBizDataCallback = SdkCallbackHolder.getCallback();
	        
	        Logger.debug("DoPushNotificationReceiver","mHostPluginBizDataCallback: is null ?【",(mHostPluginBizDataCallback == null),"】");
	        
	        Map<String, String> map = new HashMap<String, String>();
	        map.put("pushid", pushId);
	        map.put("pushtype", pushType);
	        map.put("pushActType", String.valueOf(pushAction));
	        map.put("push_sdk_id", pushSdkId);
	        
	        // 点击参数异常时上报失败统计
	        if ((pushAction <= 0 || TextUtils.isEmpty(packageName) && TextUtils.isEmpty(webviewUrl)) && mHostPluginBizDataCallback != null) {
	            	Logger.debug("DoPushNotificationReceiver", "mHostPluginBizDataCallback: do stat for click action do failed.");
	            	map.put("errmsg", "push 点击事件参数异常");
	            	mHostPluginBizDataCallback.report(context, pushSdkId, 5L, map);
	            	mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_clicked_failed", map);
	        }
	        Logger.debug("DoPushNotificationReceiver", "pushAction:", pushAction);
	        Logger.debug("DoPushNotificationReceiver", "activityname:", activityName);
	        Logger.debug("DoPushNotificationReceiver", "pkgname:", packageName);
	        Logger.debug("DoPushNotificationReceiver", "webviewUrl:", webviewUrl);
	        Logger.debug("DoPushNotificationReceiver", "pushid:", pushId);
	        Logger.debug("DoPushNotificationReceiver","pushDownloadUrl:", pushDownloadUrl);
	        Intent launchIntent = null;
	        switch (pushAction) {
	            case 1:
	                // If the app is missing and there is no download URL, no intent is built and
	                // neither success nor launch is reported.
	                if (NotificationUtil2.isPackageInstalled(context, packageName)) {
	                	Logger.debug("DoPushNotificationReceiver","The phone is installed game:", activityName);
	                	map.put("pushDoActType", "1"); //打开手机中软件
	                    launchIntent = createLaunchIntent(context,packageName,activityName);
	                    if (launchIntent != null) {
	                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    }
	                } else {
	                	if (!TextUtils.isEmpty(pushDownloadUrl)){  //点击有下载地址，就走下载
		                	map.put("pushDoActType", "2"); //打开Container，下载 push指向的应用。
                            launchIntent = createContainerIntent(context, containerPkgName);
	                        launchIntent.putExtra("page_url", pushDownloadUrl);
	                        // The "pushid" extra carries the sdk push id and "id" carries the push
	                        // id, the same key mapping case 2 uses.
	                        launchIntent.putExtra("pushid", pushSdkId);
	                        launchIntent.putExtra("id", pushId);
	                        launchIntent.putExtra("pushType", pushType);
	                        launchIntent.putExtra("fromPush", "1");
	                        launchIntent.putExtra("plugin_extra_from", "webview_push");
	                	}
	                }
	                break;
	            case 2:
	            	// An empty web URL leaves launchIntent null, so the click ends without a
	            	// launch.
	            	if (!TextUtils.isEmpty(webviewUrl)) {
		            	map.put("pushDoActType", "2"); //打开Container，展示push指向的页面。
	                    launchIntent = createContainerIntent(context, containerPkgName);
	                    launchIntent.putExtra("page_url", webviewUrl);
	                    launchIntent.putExtra("pushid", pushSdkId);
	                    launchIntent.putExtra("id", pushId);
	                    launchIntent.putExtra("pushType", pushType);
	                    launchIntent.putExtra("fromPush", "1");
	                    launchIntent.putExtra("plugin_extra_from", "webview_push");
                    	Logger.debug("DoPushNotificationReceiver", "create OPEN_WEBVIEW " + " intent finished.");
	                }
	                break;
	            default:
	                break;
	        }

	        if (launchIntent != null) {
	        	// A failed start is logged and returns before the success report and the closing
	        	// log line, so it is counted neither as a success nor as a failure.
	        	try {
	                context.startActivity(launchIntent);
	            } catch (Exception e) {
	            	Logger.error("DoPushNotificationReceiver", e);
	            	return;
	            } catch (Throwable e) {
	            	Logger.error("DoPushNotificationReceiver", e);
	            	return;
	            }
	        	// Reached only after a launch intent was started.
	        	if(mHostPluginBizDataCallback!=null){
	        		Logger.debug("DoPushNotificationReceiver", "mHostPluginBizDataCallback: do stat for click action do Succ.");
	        		mHostPluginBizDataCallback.report(context, pushSdkId, 2L, map);//2为成功统计的code,存放sdkId,
	        		mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_clicked", map);
	        	}
	        }
	        Logger.debug("DoPushNotificationReceiver", "------- 由" + (isFromHost ? "母体" : "插件") + "处理本次通知栏点击动作 (结束) -------");
	    }
}
