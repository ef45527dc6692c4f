/*
 * Fetches share switches, share tip texts and a share app id from a server on a background thread,
 * and stores them in preferences for later reads. fetchShareSwitch builds a URL from the app id, a
 * nonce, the access token and the SDK version, then decrypts the response with the same key from
 * getDesKey. It writes preferences only when errno is 0. getWeixinAppId reads back the id that
 * such a fetch stored.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.CommonConfig;
import com.qihoo.gamecenter.sdk.login.plugin.pluginNet.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.PrefsHelper;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ShareSwitchFetcher {
	public ShareSwitchFetcher() {
		
	}
	
	/**
	 * Reads the value written at the end of a successful fetch.
	 */
	public static String getWeixinAppId(Context context) {
		return PrefsHelper.getString(context, "share_weixin_appid");
	}
	
	/**
	 * Returns at once. The request and parsing run on a new thread that nothing joins, so callers
	 * get no completion signal, and two calls can run at once and overwrite the same keys.
	 */
	public void fetchShareSwitch(final Context context) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("ShareSwitchFetcher", "begin fetch share switch...");
				String appid = String.valueOf(CommonConfig.getAppId(context));
				String nonce = LoginChecker.getNonce();
				// appid and nonce go in the secure list, which buildUrl receives apart from the
				// plain access token and SDK version.
				List<LoginChecker.ParamPair> secureParams = new ArrayList<LoginChecker.ParamPair>();
				secureParams.add(new LoginChecker.ParamPair("appid", appid));
				secureParams.add(new LoginChecker.ParamPair("nonce", nonce));
				
				String accessToken = TokenHolder.getAccessToken();
				List<LoginChecker.ParamPair> plainParams = new ArrayList<LoginChecker.ParamPair>();
				plainParams.add(new LoginChecker.ParamPair("access_token", accessToken));
				String sdkVersion = LoginChecker.getSdkVersion();
				plainParams.add(new LoginChecker.ParamPair("sdkver", sdkVersion));
				
				String desKey = LoginChecker.getDesKey();
				String apiGetShareSwitchUrl = "https://api.share.example/10/user/getsharewayswitch?";
				String url = LoginChecker.buildUrl(apiGetShareSwitchUrl, secureParams, plainParams, plainParams, desKey);
				
				Logger.debug("ShareSwitchFetcher", "appid=" + appid);
				Logger.debug("ShareSwitchFetcher", "nonce=" + nonce);
				Logger.debug("ShareSwitchFetcher", "url=" + url);
				
				String result = HttpClient.get(context, url);
				Logger.debug("ShareSwitchFetcher", "result=" + result);
				
				// A null or empty response skips all parsing and leaves earlier stored values as
				// they were.
				if (!TextUtils.isEmpty(result)) {
					String json = LoginChecker.decrypt(result, desKey);
					Logger.debug("ShareSwitchFetcher", "server_ret: ", json);
					
					try {
						JSONObject object = new JSONObject(json);
						// A missing errno reads as -1, so only an explicit 0 updates preferences.
						int errno = object.optInt("errno", -1);
						if (errno == 0) {
							JSONObject js = object.getJSONObject("data").getJSONObject("shareWays");
							// Each switch is on only when its field equals 1. A missing field
							// reads as 0 and is stored as false.
							boolean switch_wx_timeline = js.optInt("weixin_timeline", 0) == 1;
							boolean switch_wx_friend = js.optInt("weixin_friends", 0) == 1;
							boolean switch_sina_weibo = js.optInt("sina_weibo", 0) == 1;
							boolean switch_sms = js.optInt("sms", 0) == 1;
							boolean switch_copy = js.optInt("copy", 0) == 1;
							
							PrefsHelper.putBoolean(context, "share_switch_weixintimeline", switch_wx_timeline);
							PrefsHelper.putBoolean(context, "share_switch_weixinfriends", switch_wx_friend);
							PrefsHelper.putBoolean(context, "share_switch_sinaweibo", switch_sina_weibo);
							PrefsHelper.putBoolean(context, "share_switch_sms", switch_sms);
							PrefsHelper.putBoolean(context, "share_switch_copy", switch_copy);
							
							JSONObject shareTips = object.getJSONObject("data").optJSONObject("shareWords");
							if (shareTips != null) {
								// Each non-empty tip is stored under its slot key with the prefix,
								// so slot banner becomes share_tip_text__banner. A slot whose tip
								// is empty keeps any text stored earlier.
								Iterator keys = shareTips.keys();
								if (keys != null) {
									while (keys.hasNext()) {
										String key = keys.next().toString();
										if (!TextUtils.isEmpty(key)) {
											String tip = shareTips.optString(key);
											if (!TextUtils.isEmpty(tip)) {
												Logger.debug("ShareSwitchFetcher", "==> slot: ", key, " tip: ", tip);
												
												PrefsHelper.putString(context, "share_tip_text__".concat(String.valueOf(key)), tip);
											}
										}
									}
								}
							}
							
							// A missing wxid stores an empty string, which replaces any earlier
							// id.
							String weixin_app_id = object.getJSONObject("data").optString("wxid", "");
							PrefsHelper.putString(context, "share_weixin_appid", weixin_app_id);
						}
					} catch (Throwable e) {
						Logger.error("ShareSwitchFetcher", "parse share switch data error!", e);
						e.printStackTrace();
					}
					
					// This is logged for every non-empty response, even after a parse error or a
					// non-zero errno.
					Logger.debug("ShareSwitchFetcher", "fetch share switch fine!");
				}
			}
		});
		thread.start();
	}
}
