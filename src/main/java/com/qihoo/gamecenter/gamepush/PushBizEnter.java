/*
 * Parses a push payload, reports that it arrived, and then runs a chain of checks before handing
 * the message on for display. Parsing must succeed, and the push type code must be 1 or 2, where
 * type 2 also needs a non-empty pure image. The message must then pass the completeness check, the
 * 24-hour repeat limit and the limit on other pushes. Each failed check reports code 5 plus the
 * showed-failed event and returns, except the notification-permission check. One map is reused for
 * every report, so later reports carry the keys that earlier steps put into it, such as errmsg.
 */
package com.qihoo.gamecenter.gamepush;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.model.PushMessage;
import com.qihoo.gamecenter.gamepush.notification.util.NotificationUtil2;
import com.qihoo.gamecenter.gamepush.notification.util.PushDisplayRecord;
import com.qihoo.gamecenter.gamepush.notification.PushBizDispatcher;
import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PushBizEnter {
	
	/**
	 * 执行包含推送Push的消息初始化等
	 * 
	 * @param context
	 * @param id 推送消息的id
	 * @param pushJsonString 推送消息的JSON String
	 * @param isFromHost 是否是从Host调用进来的
	 * @param callback 后置处理回调
	 */
	public void doPush(final Context context, String id, String pushJsonString,
			boolean isFromHost, SdkCallbackHolder.BizDataCallback callback) {
		// A missing context or empty payload returns before any report is sent, so such calls
		// leave no statistics.
		if (context == null || TextUtils.isEmpty(pushJsonString)) {
			return;
		}
		
		// Every report below goes through the callback, so without one nothing can be reported and
		// the push is dropped silently.
		if (callback == null) {
			return;
		}
		
		Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (开始) =======");
		
		String logMsg;
		Map<String, String> map = new HashMap<String, String>();
		Logger.debug("GamePushBizEnter", "接收到来自"+ (isFromHost ? "母体" : "插件") 
				+ "的推送消息，doPush : " 
				+ "id：" + id + ", data："  + pushJsonString);
		PushMessage message = PushMessage.parse(id, pushJsonString );
		
		// Falls back to "0" when parsing fails, so the receive and failure reports still have an
		// id to file under.
		String pushSdkId = "0";
		if (message != null) {
			pushSdkId = message.getSdkId();
			map.put("pushid", id);
			map.put("push_sdk_id", pushSdkId);
			map.put("pushtype", "" + message.getPushType());
		} else {
			map.put("content", pushJsonString);
		}

		map.put("isFromHost", String.valueOf(isFromHost));
		// These receipt reports go out before any validation, so every payload that gets this far
		// counts as received even if it is rejected later.
		callback.report(context, pushSdkId, 110L, map);
		callback.report(context, pushSdkId, 1L, map);
		callback.report(context, "360pushsdk_prefix_receive", map);
		
		if (message == null) {
			logMsg = (isFromHost ? "母体" : "插件") + "错误的推送JSON信息";
			Logger.debug("GamePushBizEnter", logMsg);
			map.put("errmsg", "错误的推送JSON信息");
			callback.report(context, pushSdkId, 5L, map);
			callback.report(context, "360pushsdk_prefix_showed_failed", map);
			Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束1) =======");
			return;
		}
		
		//1.对于 push_type = 2 的处理方式
		if(2 == message.getPushTypeCode()){
			Logger.debug("GamePushBizEnter", (isFromHost ? "母体" : "插件") + "本版本支持push_type=1,push_type=2的版本");
			if(TextUtils.isEmpty(message.getPureImage())){
				map.put("errmsg", "本版本不支持Pure_image 为空。");
				callback.report(context, pushSdkId, 5L, map);
				callback.report(context, "360pushsdk_prefix_showed_failed", map);
				Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束2) =======");
				return;
			}
		//2.push_type 既不是1也不是2的不进行处理
		}else if(1 != message.getPushTypeCode()){
			Logger.debug("GamePushBizEnter", (isFromHost ? "母体" : "插件") + "本版本不支持push_type=1之外的版本");
			map.put("errmsg", "本版本不支持push_type=1之外的版本");
			callback.report(context, pushSdkId, 5L, map);
			callback.report(context, "360pushsdk_prefix_showed_failed", map);
			Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束2) =======");
			return;
		}
		
		//3.push_type 为1或2时继续处理
		message.setPushId(id);
		message.setFromHost(isFromHost);
		Logger.debug("GamePushBizEnter", message.toString());
		
		if (!message.isComplete(context)) {
			logMsg = (isFromHost ? "母体" : "插件") + "不完整的推送JSON信息";
			Logger.debug("GamePushBizEnter", logMsg);
			map.put("errmsg", "不完整的推送JSON信息");
			callback.report(context, pushSdkId, 5L, map);
			callback.report(context, "360pushsdk_prefix_showed_failed", map);
			Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束3) =======");
			return;
		}
		
		// The repeat check is keyed by the sdk id, not by the incoming id.
		if (PushDisplayRecord.hasShownWithin24Hours(context, message.getSdkId())) {
			logMsg = (isFromHost ? "母体" : "插件") + "24小时内已经显示过该push了";
			Logger.debug("GamePushBizEnter", logMsg);
			map.put("errmsg", "24小时内已经显示过该push了");
			callback.report(context, pushSdkId, 5L, map);
			callback.report(context, "360pushsdk_prefix_showed_failed", map);
			Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束4) =======");
			return;
		}
		
		// 手机未开启通知权限时只上报失败，仍继续后面的处理
		if(!NotificationUtil2.areNotificationsEnabled(context)) {
			map.put("errmsg", "手机未开启通知权限");
			callback.report(context, pushSdkId, 5L, map);
			callback.report(context, "360pushsdk_prefix_showed_failed", map);
			Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束5) =======");
		}
		// A message whose show-other flag is true skips the limit on other pushes entirely;
		// otherwise canShowOtherPush decides.
		if(!message.isShowOther() && !PushDisplayRecord.canShowOtherPush(context)){
			map.put("errmsg", "客户端24小时内展示过其他push，本次不展示.");
			callback.report(context, pushSdkId, 5L, map);
			callback.report(context, "360pushsdk_prefix_showed_failed", map);
			Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束6) =======");
			return;
		}
		// The display is recorded only after every rejecting check has passed, so rejected
		// messages are not recorded here.
		PushDisplayRecord.recordShown(context, message.getSdkId());
		PushBizDispatcher.getInstance(context).dispatch(context,message, callback);
		Logger.debug("GamePushBizEnter", "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束5-正常可显示通知栏) =======");
	}
}
