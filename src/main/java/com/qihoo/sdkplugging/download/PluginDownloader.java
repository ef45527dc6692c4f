/*
 * Requests the plugin configuration from the init service and downloads and installs plugin
 * packages. initPluginConfig deduplicates the host's known plugins by id, keeping the highest
 * version, and sends them as the plugin parameter. handleInitResponse parses the data object of
 * the reply, and on success stores it through PluginPathUtil and passes the push phone list on.
 * downloadPlugin fetches a package into a temp file, retrying once with LegacyDownloader, checks
 * its MD5 and hands it to installDownloadedPlugin, which renames it into the plugin directory; the
 * item's state records the outcome.
 */
package com.qihoo.sdkplugging.download;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.download.LegacyDownloader;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.net.request.FileDownloader;
import com.qihoo.net.request.HttpRequester;
import com.qihoo.net.request.response.RequestCallback;
import com.qihoo.net.request.response.RequestResult;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PluginDownloader {
	private static String logTag = "DownLoadPlugin";
	private static String gameBoxInitUrl = "https://api.gamebox.example/9/plugin/init?";
	private static String mgameInitUrl = "https://open.mgame.example/base/init?";
	/**
	 * Shared between initPluginConfig and its request callback; reset to null before each request
	 * and set from the callback.
	 */
	private static PluginConfig pluginConfig = null;
	
	/**
	 * Returns null without a request when context is null or PluginPathUtil.canRequestInit
	 * refuses; the element list is copied into new ApkPluggingNameItem objects, so the dedup never
	 * alters the caller's items.
	 */
	public static PluginConfig initPluginConfig(final Context context, ArrayList element){
		String errorMessage = "";
		if(context==null || !PluginPathUtil.canRequestInit(context)){
			ApkPluggingManager.setInitErrorInfo(errorMessage);
			return null;
		}
		
		ArrayList elementTmp = null;
		if(element!=null && element.size()>0){
			for(int i=0; i<element.size(); i++){
				ApkPluggingNameItem elementItem = (ApkPluggingNameItem) element.get(i);
				if(elementTmp==null){
					elementTmp = new ArrayList();
				}
				ApkPluggingNameItem elementTmpItem = new ApkPluggingNameItem();
				elementTmpItem.mPluginId = elementItem.mPluginId;
				elementTmpItem.mPluginVersion = elementItem.mPluginVersion;
				elementTmpItem.mApkPath = elementItem.mApkPath;
				// For a repeated id the copy already in the list takes the higher version and its
				// path, e.g. 5|100 then 5|120 leave one entry 5|120, and 5|120 then 5|100 also
				// leave 5|120.
				boolean foundDupId = false;
				for(int j=0; j<elementTmp.size(); j++){
					ApkPluggingNameItem elementTmpItemExist = (ApkPluggingNameItem) elementTmp.get(j);
					if(elementTmpItemExist!=null && elementTmpItemExist.mPluginId==elementTmpItem.mPluginId){
						foundDupId = true;
						//arraylist里有同插件id的
						if(elementTmpItemExist.mPluginVersion < elementTmpItem.mPluginVersion){
							elementTmpItemExist.mPluginId = elementTmpItem.mPluginId;
							elementTmpItemExist.mPluginVersion = elementTmpItem.mPluginVersion;
							elementTmpItemExist.mApkPath = elementTmpItem.mApkPath;
						}
						break;
					}
				}
				if(!foundDupId){
					elementTmp.add(elementTmpItem);
				}
			}
		}
		try{
			HashMap pMap = new HashMap();
			pMap.put("appkey", SdkUtils.getAppKey(context));
			pMap.put("appid", SdkUtils.getAppId(context)+"");
			String pluginString = "";
			if(elementTmp!=null && elementTmp.size()>0){
				for(int i=0; i<elementTmp.size(); i++){
					ApkPluggingNameItem elementItem = (ApkPluggingNameItem) elementTmp.get(i);
					if(elementItem!=null){
						if(pluginString.length()>0){
							pluginString += ",";
						}
						// Builds id|version pairs joined by commas, such as 3|110,5|120.
						pluginString += ""+elementItem.mPluginId+"|"+elementItem.mPluginVersion;
					}
				}
			}
			else{
				// With no known plugins a fixed pair is sent instead of an empty value.
				pluginString = "1|100";
			}
			pMap.put("plugin", pluginString);
			pluginConfig = null;
			new HttpRequester().request(mgameInitUrl, pMap, null, new RequestCallback(){
				@Override
				public void onResult(RequestResult response) {
					pluginConfig = handleInitResponse(context, response);
				}
			});
			return pluginConfig;
		}catch(Exception e){
			errorMessage += e.toString();
		}
		//报错
		ApkPluggingManager.setInitErrorInfo(errorMessage);
		return null;
	}
	
	//解析初始化请求的返回数据
	private static PluginConfig handleInitResponse(Context context, RequestResult response){
		// The data object is serialized again and passed to parseConfig with source 3; when the
		// body or its data object is missing, dataStr stays null, parseConfig returns null, and
		// the body goes to the error info.
		if (response != null && response.isSuccess()) {
			String dataStr = null;
			try{
				JSONObject data = new JSONObject(response.body);
				dataStr = data.optJSONObject("data").toString();
			}catch(Exception e){
				
			}
        	PluginConfig pluginConf = PluginConfig.parseConfig(dataStr, 3);
            // Only text that parsed is saved, so loadLocalConfig later reads back a string
            // parseConfig has accepted once.
            if (pluginConf != null) {
            	//成功
            	PluginPathUtil.saveInitData(context, dataStr);
            	PushConfigHelper.setPushPhoneModels(context, pluginConf.pushPhoneModels);
            	Logger.debug("", "" + mgameInitUrl + "】SUCCESS:" + dataStr);
                return pluginConf;
            } else {
            	ApkPluggingManager.setInitErrorInfo("" + response.body);
            }
        } else {
        	ApkPluggingManager.setInitErrorInfo(
        			(response==null?"":(""+response.errorInfo+""+mgameInitUrl+""+(TextUtils.isEmpty(response.body)?"empty":response.body)))
        			);
        	
			if (response != null) {
				Logger.debug("", "" + mgameInitUrl + "" + response.errorCode + "");
			} else {
				Logger.debug("", "" + mgameInitUrl + "】ERROR");
			}
        }
		return null;
	}
	/**
	 * 下载、校验MD5、安装apk插件。只认已经配置好并且MD5正确的插件apk才能被使用
	 */
	public static boolean downloadPlugin(Context context, PluginConfig.PluginItem pluginItem){
		// Rejects items without url or md5, with moduleId outside 1 to 31 or with version 0 or
		// below; these early returns, and the upgrade check below, leave state unchanged.
		if(context==null || pluginItem==null || pluginItem.url==null || pluginItem.url.length() <= 0 || pluginItem.md5==null || pluginItem.md5.length() <= 0 || pluginItem.moduleId <= 0 || pluginItem.moduleId > 31 || pluginItem.version <= 0){
			return false;
		}
		
		if(pluginItem.upgrade == false){ //未配置更新
			return false;
		}
		try {
			// Marked as downloading before the start event; an MD5 mismatch or exception ends at
			// state 4 below, and a failed move ends at state 3 inside installDownloadedPlugin.
			pluginItem.state = 1;
			
			//上报事件开始下载
			HashMap eventParams = new HashMap();
			eventParams.put("pluginid", String.valueOf(pluginItem.moduleId));
			eventParams.put("pluginversion", String.valueOf(pluginItem.version));
			eventParams.put("url", pluginItem.url);
			eventParams.put("", pluginItem.md5);
			eventParams.put("close", (pluginItem.closed?"1":"0"));
			eventParams.put("preload", (pluginItem.preload?"1":"0"));
			ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_download_start", eventParams);
			
			// Temp name is moduleId_version.zip.tmp, e.g. module 5 version 120 gives 5_120.zip.tmp
			// in the download temp dir; a stale copy is deleted so the MD5 check sees only this
			// download.
			String localPluginPath = PluginPathUtil.getDownloadTempDir(context) + pluginItem.moduleId + "_" + pluginItem.version + ".zip.tmp";

			//本地目录里有则删除重新下载
			Logger.debug(logTag, "downLoadPluginItemApk = " + localPluginPath);
			File downLoadPluginItemApk = new File(localPluginPath);
			if(downLoadPluginItemApk.exists()){
				downLoadPluginItemApk.delete();
			}
			boolean downloaded = FileDownloader.download(pluginItem.url, localPluginPath);
			if (downloaded) {
				Logger.debug("", "下载插件 SUCCESS：【" + pluginItem.url + "" + localPluginPath + "");
			} else {
				// The legacy download's result is not checked; the MD5 comparison below decides
				// whether either attempt produced the expected file.
				ApkPluggingManager.getInstance().eventToHostQHStat(context, "656_download_plugin_fail", eventParams);
				//下载失败再以老的下载逻辑下载一次
				Logger.debug("", "下载插件 ERROR：【" + pluginItem.url + "】会使用老的下载方式再次下载");
				File downLoadPluginItemApkr = new File(localPluginPath);
				if(downLoadPluginItemApkr.exists()){
					downLoadPluginItemApkr.delete();
				}
				LegacyDownloader.getInstance(context).download(pluginItem.url, localPluginPath);
			}
			//下载后校验md5
			String downfilemd5 = Md5Util.getFileMd5(new File(localPluginPath));
			Logger.debug(logTag, "downLoadPluginItemApk downfilemd5 = " + downfilemd5);
			// Compared ignoring case, so hex digits in either case match.
			if (pluginItem.md5.equalsIgnoreCase(downfilemd5)) {//校验ok

				//上报事件下载成功
				ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_download_success", eventParams);
				
				//移动到插件目录  插件root目录/插件id_版本号.zip
				return installDownloadedPlugin(context, pluginItem, localPluginPath, eventParams);
			} else {//校验不通过
				eventParams.put("errMsg", (pluginItem==null?"":("md5不匹配.downloadInfo.md5:"+(TextUtils.isEmpty(pluginItem.md5)?"null":pluginItem.md5)+",downfilemd5:"+(TextUtils.isEmpty(downfilemd5)?"null":downfilemd5))));
				ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_download_fail", eventParams);
			}
		} catch (Exception e) {
			Logger.error(logTag, e.toString());
		}
		// Reached on an MD5 mismatch or an exception; both install outcomes have already returned.
		pluginItem.state = 4;
		return false;
	}

	/**
	 * 安装下载下来的有效apk文件。
	 */
	private static boolean installDownloadedPlugin(Context context, PluginConfig.PluginItem pluginItem, String downloadedFilePath, HashMap eventParams) {
		if(context==null || pluginItem==null || pluginItem.url==null || pluginItem.url.length() <= 0 || pluginItem.md5==null || pluginItem.md5.length() <= 0){
			pluginItem.state = 3;
			return false;
		}
		try{
			// A missing temp file, a failed rename and an exception all end at state 3.
			File srcF = new File(downloadedFilePath);
			if(srcF.exists()){//移动到插件目录
				// Target is moduleId_version.zip in the plugin dir; an existing file of that name
				// is deleted first because renameTo may not replace it.
				String desPath = PluginPathUtil.getPluginDir(context) + pluginItem.moduleId + "_" + pluginItem.version + ".zip";;
				File desF = new File(desPath);
				if(desF.exists()){
					desF.delete();
				}

				// File.renameTo reports failure by returning false rather than throwing, for
				// example when source and target are on different file systems.
				boolean moved = srcF.renameTo(desF);
				Logger.debug(logTag, "srcF.renameTo = "+moved);

				if(moved){
					ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_update_success", eventParams);
					pluginItem.state = 2;
					return true;//校验通过，移动成功
				}else{
					eventParams.put("errMsg", ""+downloadedFilePath+",desPath:"+desPath);
					ApkPluggingManager.getInstance().eventToHostQHStat(context, "360sdk_new_plugin_update_fail", eventParams);
				}
			}
		}catch(Exception e){}
		pluginItem.state = 3;
		return false;
	}
}
