/*
 * Holds one system message parsed from a JSON object and writes it back as JSON through toString.
 * parseJson fills the fields, defaulting missing strings to "" and status to 2, and copies a
 * nested "params" object into a string map that getParam reads. equals and hashCode compare by id
 * alone.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SystemMessage {
	public String id = null;//消息ID
	public String title = null;//消息标题
	public String content = null;//消息内容
	public String time = null;//消息时间
	public boolean read = false;//是否已读
	public int status = 2;//消息状态
	public String url = null;//url跳转地址
	public String type = null;//消息类型
	public HashMap params = null;//消息参数
	
	public SystemMessage() {
		
	}
	
	/**
	 * Returns null for an empty key, a missing or empty map, or a key not in the map.
	 */
	public String getParam(String key) {
		String value = null;
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		
		if (params == null) {
			return null;
		}
		
		if (params.size() <= 0) {
			return null;
		}
		
		value = (String) params.get(key);
		
		return value;
	}
	
	public void parseJson(JSONObject jsonObject) {
		JSONObject paramsJson = null;
		String paramKey = null;
		String paramValue = null;
		try {
			id = jsonObject.optString("id", "");
			title = jsonObject.optString("title", "");
			content = jsonObject.optString("content", "");
			time = jsonObject.optString("time", "");
			status = jsonObject.optInt("status", 2);
			// status 3 marks a message that has been read
			read = (status == 3) ? true : false;
			url = jsonObject.optString("url", "");
			type = jsonObject.optString("type", "");
			
			paramsJson = jsonObject.optJSONObject("params");
			// Without a "params" object the existing map is left as it was; values are read as
			// strings, so {"n":5} stores "5".
			if (paramsJson != null) {
				params = new HashMap();
				Iterator iter = paramsJson.keys();
				while (iter.hasNext()) {
					paramKey = iter.next().toString();
					if (!TextUtils.isEmpty(paramKey)) {
						paramValue = paramsJson.optString(paramKey, "");
						params.put(paramKey, paramValue);
					}
				}
			}
			
		} catch (Exception e) {
			// The exception is only logged; fields assigned before it keep their new values.
			Logger.error("SystemMessage", e.toString());
		}
	}
	
	@Override
	public boolean equals(Object o) {
		SystemMessage msg;
		
		if (o == null) {
			return false;
		}
		
		// A message with a null id equals nothing, not even itself.
		if (id == null) {
			return false;
		}
		
		if (o instanceof SystemMessage == false) {
			return false;
		}
		
		msg = (SystemMessage) o;
		if (id.equals(msg.id)) {
			return true;
		}
		
		return false;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: the same id gives the same hash, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
	
	@Override
	public String toString() {
		JSONObject jsonObject = null;
		JSONObject paramsJson = null;
		Set entrySet = null;
		Iterator iterator = null;
		Map.Entry entry = null;
		String key = null;
		String value = null;
		
		try {
			jsonObject = new JSONObject();
			jsonObject.put("id", id);
			jsonObject.put("title", title);
			jsonObject.put("content", content);
			jsonObject.put("time", time);
			jsonObject.put("status", status);
			jsonObject.put("url", url);
			jsonObject.put("type", type);
			
			// params is always written, as an empty object when the map is null or empty; entries
			// with empty keys are dropped.
			paramsJson = new JSONObject();
			if ((params != null) && (params.size() > 0)) {
				entrySet = params.entrySet();
				if (entrySet != null) {
					iterator = entrySet.iterator();
					if (iterator != null) {
						while (iterator.hasNext()) {
							entry = (Map.Entry) iterator.next();
							if (entry != null) {
								key = (String) entry.getKey();
								value = (String) entry.getValue();
								if (!TextUtils.isEmpty(key)) {
									paramsJson.put(key, value);
								}
							}
						}
					}
				}
			}
			
			jsonObject.put("params", paramsJson);
			
		} catch (Exception e) {
			// On failure toString returns null rather than partial JSON.
			jsonObject = null;
			Logger.error("SystemMessage", e.toString());
		}
		
		if (jsonObject != null) {
			return jsonObject.toString();
		}
		
		return null;
	}
	
}
