/*
 * Routes a share request described by Intent extras to a sharer for the chosen target, reports
 * each call and result as stat events, and forwards activity lifecycle events. setIntent must come
 * before share, reportResult or reportCalled, because each of them reads the extras. share picks
 * the sharer and a scene flag from share_type, then does a link or image share based on
 * share_method. onResume arms a three-second failure callback for the share2_wx_friends type when
 * a resume arrives while started is false. onDestroy releases the sharer and cancels that
 * callback.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.a;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeiboSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;
import java.util.Map;

public class ShareDispatcher {
	private Context context;
	/**
	 * Starts as share_default, but share replaces it with the share_type extra, which may be null.
	 */
	private String shareType = "share_default";
	private String shareKey;
	private Intent intent;
	private BaseSharer sharer;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * dispatcher.
	 */
	private Handler handler;
	/**
	 * Never set to true in this class. onResume reads it and then resets it to false on every
	 * call.
	 */
	public boolean started = false;
	
	/**
	 * Posted by onResume. It reports code 3 with result "-1" and a failure message to the current
	 * sharer's callback, if one is set.
	 */
	private Runnable timeoutTask = new Runnable(){

		@Override
		public void run() {
			if(sharer.getCallback() != null){
				sharer.getCallback().onShareResult(3, "-1", "分享失败");
			}
		}
		
	};

	public ShareDispatcher(Context context) {
		this.context = context;
		this.handler = new Handler();
	}
	
	public String getShareType() {
		return shareType;
	}

	/**
	 * Forwards only while the type is share2_qq_qzone or share2_qq_friends and a current QQSharer
	 * instance exists.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (QQSharer.getCurrentInstance() != null  
				&& ("share2_qq_qzone".equals(getShareType()) 
				|| "share2_qq_friends".equals(getShareType()) )) {
			QQSharer.getCurrentInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onResume(Context context){
		HookLogger.log("jw", "resume:" + shareType +",start share:"+started);
		// An empty type arms nothing, and so does any non-empty type other than share2_wx_friends.
		if(!TextUtils.isEmpty(shareType)){
			if (!started) {
				//根据sharetype判断是好友分享还是朋友圈
				if("share2_wx_friends".equals(shareType)){
					if (sharer.getCallback() != null){
						// Only onDestroy removes this posted task.
						handler.postDelayed(timeoutTask, 3000);
					}
				}
			}
		}
		started = false;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
	public void share (String shareKey, BaseSharer.SharerCallback shareCallback){
		this.shareKey = shareKey;
		
		// Only shareKey and shareType are kept in fields. The report methods read the other extras
		// again.
		String shareType = intent.getStringExtra("share_type");
		String shareMethod = intent.getStringExtra("share_method");
		String shareImg = intent.getStringExtra("share_pic");
		String shareTargetUrl = intent.getStringExtra("share_url");
		String shareTitle = intent.getStringExtra("share_title");
		String shareDesc = intent.getStringExtra("share_desc");
		String shareIcon = intent.getStringExtra("share_icon");
		this.shareType = shareType; 
		// This is reported before the type is checked, so calls with an invalid type are still
		// counted.
		reportCalled();
		
		// scene is true for the two friends types and false for every other type. For example,
		// share2_qq_friends gets a QQSharer with scene true.
		boolean scene = false;
		if("share2_wx_timeline".equals(shareType)){
			scene = false;
			sharer = WeixinSharer.getInstance(context, shareKey, shareCallback);
		}else if("share2_wx_friends".equals(shareType)){
			scene = true;
			sharer = WeixinSharer.getInstance(context, shareKey, shareCallback);
		}else if("share2_qq_qzone".equals(shareType)){
			scene = false;
			sharer = QQSharer.getInstance(context, shareKey, shareCallback);
		}else if("share2_qq_friends".equals(shareType)){
			scene = true;
			sharer = QQSharer.getInstance(context, shareKey, shareCallback);
		}else if("share2_weibo".equals(shareType)){
			scene = false;
			sharer = WeiboSharer.getInstance(context, shareKey, shareCallback);
		}else if("share2_clip_board".equals(shareType)){
			scene = false;
			sharer = CopySharer.getInstance(context, shareKey, shareCallback);
		}else {
			if(null != shareCallback){
				shareCallback.onShareResult(3, "-1", "分享类型有误");
			}
			return;
		}
		
		// share_type_url uses the url, title, desc and icon extras, while share_type_img uses only
		// share_pic.
		if("share_type_url".equals(shareMethod)){
			sharer.shareLink(shareTargetUrl, shareTitle,shareDesc, shareIcon, scene);
		}else if("share_type_img".equals(shareMethod)){
			sharer.shareImage(shareImg, scene);
		}else {
			if(null != shareCallback){
				shareCallback.onShareResult(3, "-1", "分享方式有误");
			}
			return;
		}		
	}
	
	/**
	 * Sends a result event with the same fields as reportCalled plus the given code and message.
	 * Here a missing share_from or share_type_defalut defaults to "0" rather than the empty
	 * string.
	 */
	public void reportResult(String code, String msg){
		Map<String, String> map = new HashMap<String, String>();

		String is_from_webview = intent.getStringExtra("share_from");
		String is_share_type_defalut = intent.getStringExtra("share_type_defalut");
		String shareMethod = intent.getStringExtra("share_method");
		String shareImg = intent.getStringExtra("share_pic");
		String shareTargetUrl = intent.getStringExtra("share_url");
		String shareTitle = intent.getStringExtra("share_title");
		String shareDesc = intent.getStringExtra("share_desc");
		String shareIcon = intent.getStringExtra("share_icon");

		map.put("is_from_webview", is_from_webview == null ? "0" : is_from_webview);
		map.put("is_share_type_defalut", is_share_type_defalut == null ? "0" : is_share_type_defalut);
		map.put("share_type", shareType == null ? "" : shareType);
		map.put("share_method", shareMethod == null ? "" : shareMethod);
		map.put("share_key", shareKey == null ? "" : shareKey);
		map.put("share_title", shareTitle == null ? "" : shareTitle);
		map.put("share_desc", shareDesc == null ? "" : shareDesc);
		map.put("share_url", shareTargetUrl == null ? "" : shareTargetUrl);
		map.put("share_icon", shareIcon == null ? "" : shareIcon);
		map.put("share_img", shareImg == null ? "" : shareImg);
		map.put("share_result_code", code);
		map.put("share_result_msg", msg);

		QHStatAgent.onEvent(context, "360sdk_social_share_result", map);

	}
	
	/**
	 * Works even if share never assigned a sharer, since the field is checked for null.
	 */
	public void onDestroy(){
		if(sharer != null){
			sharer.release();
		}
		if(handler != null && timeoutTask != null){
			handler.removeCallbacks(timeoutTask);
		}
	}
	
	/**
	 * share calls this right after updating shareType, so the event carries the new type.
	 */
	public void reportCalled() {
		Map<String, String> map = new HashMap<String, String>();
		
		String is_from_webview = intent.getStringExtra("share_from");
		String is_share_type_defalut = intent.getStringExtra("share_type_defalut");
		String shareMethod = intent.getStringExtra("share_method");
		String shareImg = intent.getStringExtra("share_pic");
		String shareTargetUrl = intent.getStringExtra("share_url");
		String shareTitle = intent.getStringExtra("share_title");
		String shareDesc = intent.getStringExtra("share_desc");
		String shareIcon = intent.getStringExtra("share_icon");
		
		map.put("is_from_webview", is_from_webview == null ? "" : is_from_webview);
		map.put("is_share_type_defalut", is_share_type_defalut == null ? "" : is_share_type_defalut);
		map.put("share_type", shareType == null ? "" : shareType);
		map.put("share_method", shareMethod == null ? "" : shareMethod);
		map.put("share_key", shareKey == null ? "" : shareKey);
		map.put("share_title", shareTitle == null ? "" : shareTitle);
		map.put("share_desc", shareDesc == null ? "" : shareDesc);
		map.put("share_url", shareTargetUrl == null ? "" : shareTargetUrl);
		map.put("share_icon", shareIcon == null ? "" : shareIcon);
		map.put("share_img", shareImg == null ? "" : shareImg);
		
		QHStatAgent.onEvent(context, "360sdk_social_share_called", map);
	}
}
