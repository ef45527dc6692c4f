/*
 * Holds the plugin setup that an init response delivers and turns its JSON text into typed fields.
 * parseConfig reads the object into plugin items, sidebar tabs split between a visible list of at
 * most five and an overflow list, string lists and flag values, and keeps the raw text and the
 * source code it was given; it returns null on empty input or on any parse failure.
 * loadLocalConfig feeds the stored text from PluginPathUtil through parseConfig with source 2. It
 * falls back to a fresh default instance when nothing is stored or parsing fails, and clears the
 * upgrade flag of each non-null plugin item. All fields are public, so callers read and change
 * them directly.
 */
package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.StatEvents;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.sdkplugging.download.PluginPathUtil;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginConfig {
	/**
	 * Overwritten from default_sidebar in parseConfig, which keeps 2 when the key is missing.
	 */
	public int defaultSidebar = 2;
	/**
	 * The exact JSON text parseConfig accepted; stays null in default instances and is sent with
	 * the local-load event.
	 */
	public String confString = null;
	/**
	 * A value of 1 is kept only by instances not built by parseConfig, such as the fallbacks
	 * returned by loadLocalConfig.
	 */
	public int sourceType = 1;//缓存来源：2为本地存储的上次初始化插件网络数据，3为本次初始化插件网络数据

	/**
	 * Read with optString, so a parsed config holds an empty string rather than null when the key
	 * is missing.
	 */
	public String haimaCloud = null;
	public int authLogin = 0;//是否使用支持token登陆, 0表示不使用
	public int authPay = 0;//是否使用支持token充值, 0 表示不使用
	// 配置的插件数据。
	public ArrayList plugins = new ArrayList();
	// 配置悬浮球样式/位置/内容
	public MainPluginTabItem floatTab = new MainPluginTabItem();
	// 配置侧边栏
	public ArrayList sideBarTabs = new ArrayList();
	// 配置侧边栏溢出
	public ArrayList sideBarOverflow = new ArrayList();
	/**
	 * Only non-empty strings from link_white_list are kept, in their JSON order.
	 */
	public ArrayList linkWhiteList = new ArrayList();
	/**
	 * parseConfig does not set this field, so it stays true in every instance built here.
	 */
	public boolean defaultEnabled = true;
	/**
	 * Read from float_switch, true when the key is missing.
	 */
	public boolean floatSwitch = true;
	//是要特殊处理的推送手机
	public ArrayList pushPhoneModels = new ArrayList();
	/**
	 * Stays 1 unless the JSON has an ab_test key, whose bit 2 then decides it.
	 */
	public int payInPlugin = 1;
	/**
	 * Stays 1 unless the JSON has an ab_test key, whose bit 1 then decides it.
	 */
	public int loginInPlugin = 1;
	/*in玩家中心 true=不显示悬浮球  false=显示悬浮球 默认为true*/
	public boolean personalHideFloat = true;
	/*in玩家中心 true=显示 切换账号  false=不显示 默认为true*/
	public boolean personalSwitchAccount = true;
	/**
	 * The field starts at 0, but parseConfig falls back to 1 when activity_occasion is missing, so
	 * parsed and default instances differ.
	 */
	public int activityOccasion = 0;
	//游戏登录环节插件预警5秒
	public int loginLogTime  = 5000;
	//游戏支付环节插件预警5秒
	public int payLogTime = 5000;
	//websocket IPS
	public ArrayList socketIps = new ArrayList(); 
	/**
	 * One downloadable plugin entry from the plugin array; PluginDownloader reads url, md5,
	 * moduleId and version, and writes state as the download proceeds.
	 */
	public static class PluginItem {
		
		public int moduleId = 0;//模块ID
		public int version = 0;//版本号
		public String url = "";//插件url
		public String md5 = "";//md5
		public boolean upgrade = false;//is_upgrade
		/**
		 * Starts true on old Android versions as judged by SdkUtils; parseConfig overwrites it
		 * from plugin_status, and loadLocalConfig forces it back to true on those versions.
		 */
		public boolean closed = SdkUtils.isOldAndroid();//pluginStatus
		public boolean preload = false;//是否是预置包
		public int state = 0;//下载状态：0未下载，1下载中，2安装成功，3安装失败，4下载或md5验证失败
		public int signCheck = 0;//插件校验签名
	}

	/**
	 * Display data for a sidebar tab or the float ball; parseConfig fills only the URL, name and
	 * flag fields, leaving the drawables and default image ids at null or 0.
	 */
	public static class MainPluginTabItem {
		public int tabId = 0;//插件的tabId
		public String tabName = null;//插件的名称，需要动态下发
		public String imageUrl = "";//普通状态下显示的图片链接
		public String imageUrlSel = "";//被选中状态下显示的图片链接
		public Drawable netImage = null;//普通状态下显示的图片drawable
		public Drawable netSelImage = null;//被选中状态下显示的图片drawable
		public int defaultImage = 0;//普通状态下默认显示的图片
		public int defaultSelImage = 0;//表示被选中状态下默认显示的图片
		public int bigDefaultImage = 0;//普通状态下默认显示的大图
		public int bigDefaultSelImage = 0;//被选中状态下默认显示的大图
		/**
		 * parseConfig stores 1 when red_point is true and 0 otherwise.
		 */
		public int redPointCtns = 0;//该插件是否显示红点，0 表示不显示
		public String openUrl = null;//点击后用WebView打开的URL
		public boolean urlFullScreen = false;//是否在WebView中沉浸式显示
		public String roomId = null;//直播间roomId

		@Override
		public String toString() {
			return "MainPluginTabItem [tabId=" + tabId + ", tabName=" + tabName 
					+ ", imageUrl=" + imageUrl + ", imageUrlSel=" + imageUrlSel
					+ ", netImage=" + netImage + ", netSelImage=" + netSelImage + ", defaultImage=" + defaultImage + ", defaultSelImage=" + defaultSelImage
					+ ", bigDefaultImage=" + bigDefaultImage + ", bigDefaultSelImage=" + bigDefaultSelImage + ", redPointCtns=" + redPointCtns + ", openUrl=" + openUrl
					+ ", urlFullScreen=" + urlFullScreen + ", roomId=" + roomId + "]";
		}
	}
	
	/**
	 * Never returns null: a missing stored string and a stored string that parseConfig rejects
	 * both report LOCAL_CONFIG_INVALID and yield a new default config whose sourceType is 1.
	 */
	public static PluginConfig loadLocalConfig(Context context) {
        String confData = PluginPathUtil.loadInitData(context);
        if (TextUtils.isEmpty(confData)) {
        	Logger.debug("ApkPluggingManager", ""+"本地没有存储上次初始化插件网络数据");
        	//"上次 init:当前config不可用"
        	SdkUtils.reportEvent(context, StatEvents.LOCAL_CONFIG_INVALID, null);
            return new PluginConfig();
        }
        PluginConfig pluginConf = parseConfig(confData,2);
        if (pluginConf == null) {
        	Logger.debug("ApkPluggingManager", ""+"本地存储的上次初始化插件网络数据是错误的");
        	//"上次 init:当前config不合法"
        	SdkUtils.reportEvent(context, StatEvents.LOCAL_CONFIG_INVALID, null);
            return new PluginConfig();
        }
        // Cached entries are never treated as pending upgrades, so PluginDownloader.downloadPlugin
        // returns false for them.
        if (pluginConf.plugins != null && pluginConf.plugins.size() > 0) {
        	for (int i = 0; i < pluginConf.plugins.size(); i++) {
        		PluginConfig.PluginItem pluginItem = (PluginConfig.PluginItem) pluginConf.plugins
        				.get(i);
				if (pluginItem != null) {
					pluginItem.upgrade = false;
					// Reapplied because parseConfig replaced the constructor value of closed with
					// the stored plugin_status.
					if(SdkUtils.isOldAndroid()){
						pluginItem.closed = true;
					}
				}
			}
        }
        HashMap eventParams = new HashMap();
        eventParams.put("conf_str", pluginConf.confString);
        SdkUtils.reportEvent(context, StatEvents.LOCAL_CONFIG_LOADED, eventParams);
        Logger.debug("ApkPluggingManager", ""+"从本地存储的上次初始化插件网络数据中解析出了插件配置");
        return pluginConf;
    }
    /**
     * Returns null for null or empty text and when parsing throws; in that case the raw text plus
     * the error go to ApkPluggingManager.setInitErrorInfo. Missing keys never fail the parse,
     * since every value is read with an opt call and a fallback.
     */
    public static PluginConfig parseConfig(String contents, int sourceType) {
        if (contents == null) {
            return null;
        }
        if (contents.length() <= 0) {
            return null;
        }
        PluginConfig pluginConfig = new PluginConfig();
        try {
            JSONObject json = new JSONObject(contents);
            // Array entries that are not objects are skipped; the plugin list keeps the JSON
            // order.
            JSONArray plugins = json.optJSONArray("plugin");
            if (plugins != null && plugins.length() > 0) {
                for (int i=0; i<plugins.length(); i++) {
                    JSONObject plugin = plugins.optJSONObject(i);
                    if (plugin != null) {
                        PluginItem pluginItem = new PluginItem();
                        pluginItem.md5 = plugin.optString("plugin_md5");
                        pluginItem.moduleId = plugin.optInt("module_id", 0);
                        pluginItem.url = plugin.optString("plugin_url");
                        pluginItem.version = plugin.optInt("version", 0);
                        pluginItem.upgrade = plugin.optBoolean("is_upgrade", false);
                        // A missing plugin_status counts as false, so an entry without it is
                        // parsed as closed.
                        pluginItem.closed = !plugin.optBoolean("plugin_status", false);//默认关闭
                        pluginItem.signCheck = plugin.optInt("sign_check", 0);
                        pluginItem.preload = plugin.optBoolean("", true);//默认是预置包
                        pluginConfig.plugins.add(pluginItem);
                    }
                }
            }
            JSONArray sideBar = json.optJSONArray("side_bar");
            if (sideBar != null && sideBar.length() > 0) {
                for (int i = 0; i < sideBar.length(); i++) {
                    JSONObject sideBarItem = sideBar.optJSONObject(i);
                    if (sideBarItem != null) {
                        MainPluginTabItem mainPluginTabItem = new MainPluginTabItem();
                        mainPluginTabItem.tabId = sideBarItem.optInt("type", 0);
                        mainPluginTabItem.imageUrl = sideBarItem
                                .optString("normal_image");
                        mainPluginTabItem.imageUrlSel = sideBarItem
                                .optString("select_image");
                        mainPluginTabItem.tabName = sideBarItem
                                .optString("name");
                        mainPluginTabItem.openUrl = sideBarItem
                                .optString("url");
                        mainPluginTabItem.redPointCtns = sideBarItem.optBoolean("red_point", false) ? 1 : 0;
                        mainPluginTabItem.urlFullScreen = sideBarItem.optBoolean("is_full_screen", false);//默认不沉浸式
                        mainPluginTabItem.roomId = sideBarItem.optString("roomId");
                        // Drops tabs whose type is above 23, and tabs of type 8, 9 or 10 that lack
                        // a url; && binds tighter than ||, so the url test applies only to those
                        // three types. For example type 9 with an empty url is skipped, while type
                        // 5 with an empty url is kept.
                        if(mainPluginTabItem.tabId > 23 || (mainPluginTabItem.tabId==8 || mainPluginTabItem.tabId==9 || mainPluginTabItem.tabId==10) && (mainPluginTabItem.openUrl==null || mainPluginTabItem.openUrl.length()<=0)){
                        	continue;
                        }else if (pluginConfig.sideBarTabs.size() < 5) {//仅展示前5个侧边栏配置item
                            pluginConfig.sideBarTabs.add(mainPluginTabItem);
                        } else {
                            pluginConfig.sideBarOverflow.add(mainPluginTabItem);//从第6个开始放入溢出列表
                        }
                    }
                }
            }
            JSONArray linkWhiteList = json.optJSONArray("link_white_list");
            if (linkWhiteList != null && linkWhiteList.length() > 0) {
                for (int i = 0; i < linkWhiteList.length(); i++) {
                    String whiteListItem = linkWhiteList.optString(i);
                    if (whiteListItem != null && whiteListItem.length() > 0) {
                    	pluginConfig.linkWhiteList.add(whiteListItem);
                    }
                }
            }
            
            pluginConfig.authLogin = json.optInt("authentication_login", 0);
            pluginConfig.authPay = json.optInt("authentication_pay", 0);
            pluginConfig.activityOccasion = json.optInt("activity_occasion", 1);
            pluginConfig.personalHideFloat = json.optBoolean("personal_hide_float", true);
            pluginConfig.personalSwitchAccount = json.optBoolean("personal_switch_account", true);//默认是显示切换账号
            // Only the image URL of the float tab comes from the config; its other fields keep
            // their defaults.
            pluginConfig.floatTab.imageUrl = json.optString("float_icon");
            pluginConfig.floatSwitch = json.optBoolean("float_switch", true);
            pluginConfig.defaultSidebar = json.optInt("default_sidebar", 2);//默认是2
            pluginConfig.haimaCloud = json.optString("haima_cloud");
            // Read from the key loginL_log_time as it stands; a missing key keeps 5000.
            pluginConfig.loginLogTime = json.optInt("loginL_log_time", 5000);
            pluginConfig.payLogTime = json.optInt("pay_log_time", 5000);
			// ab_test is a bit mask: bit 1 turns login in plugin on, bit 2 turns pay in plugin on.
			// For example 2 gives loginInPlugin 0 and payInPlugin 1, and a non-numeric value falls
			// back to 3, turning both on.
			if (json.has("ab_test")) {
				int abTest = json.optInt("ab_test", 3);
				if(abTest==0){//关闭 支付和登录插件模式
					pluginConfig.loginInPlugin = 0;
					pluginConfig.payInPlugin = 0;
				}
				//登录 abTest 第1位
				if((abTest & 1) == 1){
					pluginConfig.loginInPlugin = 1;
				}else{
					pluginConfig.loginInPlugin = 0;
				}
				//支付 abTest 第2位
				if((abTest & 2) == 2){
					pluginConfig.payInPlugin = 1;
				}else{
					pluginConfig.payInPlugin = 0;
				}
			}
	        Logger.debug("pluginConf.mDoPayInPlugin", pluginConfig.payInPlugin, "");
	        Logger.debug("pluginConf.mDoLoginInPlugin", pluginConfig.loginInPlugin);
			// When push_phone_model is absent a fixed default list is used; when it is present but
			// empty or holds only empty strings, the list stays empty.
			if (json.has("push_phone_model")) {
				JSONArray pushPhoneModels = json.optJSONArray("push_phone_model");
	            if (pushPhoneModels != null && pushPhoneModels.length() > 0) {
	                for (int i = 0; i < pushPhoneModels.length(); i++) {
	                    String pushPhoneModel = pushPhoneModels.optString(i);
	                    if (pushPhoneModel != null && pushPhoneModel.length() > 0) {
	                    	pluginConfig.pushPhoneModels.add(pushPhoneModel);
	                    }
	                }
	            }
			}else{
				pluginConfig.pushPhoneModels.add("OPPO R9");
				pluginConfig.pushPhoneModels.add("");
			}
			Logger.debug("socket_ips", "INIT RESULT:"+json.toString());
			// Unlike push_phone_model, a missing socket_ips key leaves the list empty.
			if (json.has("socket_ips")) {
				JSONArray socketIps = json.optJSONArray("socket_ips");
	            if (socketIps != null && socketIps.length() > 0) {
	                for (int i = 0; i < socketIps.length(); i++) {
	                	String socketIp = socketIps.optString(i);
	                    if (socketIp != null && socketIp.length() > 0) {
	                    	pluginConfig.socketIps.add(socketIp);
	                    }
	                }
	            }
			}
            
            // Source and raw text are set only after every read succeeded; on an exception the
            // partly filled object is discarded and null is returned.
            pluginConfig.sourceType = sourceType;
            pluginConfig.confString = contents;
            return pluginConfig;
        } catch (Throwable e) {
        	Logger.error("getPluginConfigFromString_End610", e.toString());
			e.printStackTrace();
			ApkPluggingManager.setInitErrorInfo(""+contents+""+e.toString()+"");
        } 
        return null;
    }
	
	/**
	 * Returns the field itself, so changes made by the caller alter this config.
	 */
	public ArrayList getLinkWhiteList() {
		return linkWhiteList;
	}
}
