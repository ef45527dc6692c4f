/*
 * Sends a plugin statistics event to the host SDK through SdkCallbackHolder, adding the key to the
 * map under reportKey. An empty key sends nothing, a null map is replaced by a new one, and a
 * given map is changed in place. With DebugFlags.enabled, each entry is first logged as a
 * key:value pair.
 */
package com.qihoo.sdkplugging.download;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PluginReporter {
	public static void reportPluginEvent(String reportKey, HashMap map){
		if(TextUtils.isEmpty(reportKey)){
			return;
		}
		if(map==null){
			map = new HashMap();
		}
		map.put("reportKey", reportKey);
		if(DebugFlags.enabled){
			String logStr = "";
			Set set = map.entrySet();
			Iterator i = set.iterator();
			while (i.hasNext())  {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) i.next();
				logStr+=entry.getKey()+":"+entry.getValue()+"  ";
			}
			Logger.debug("UsePluginWebSocket", logStr);
		}
		SdkCallbackHolder.sendEvent(Integer.valueOf(1), Integer.valueOf(50034), map);
	}
}
