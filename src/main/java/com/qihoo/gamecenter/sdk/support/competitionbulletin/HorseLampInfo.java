/*
 * Holds one user's text "horse lamp" (qid plus a TextLampInfo) and converts it to and from the
 * JSON string that HorseLampInfoHelper stores in preferences. The stored form is {"qid",
 * "type":"lamp", "info":{"data":{"has_horselamp":true,"horselamp":{...}}}}. loadFromString
 * rebuilds info only when the type is "lamp", so a failed or foreign load leaves info null, and
 * the getters then return 0.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.json.JSONObject;

public class HorseLampInfo  {
	/**
	 * 个人用户qid
	 */
	private String qid = null;
	
	/**
	 * Stays null until create or a successful "lamp" load sets it.
	 */
	private TextLampInfo info = null;

	/**
	 * Plain field holder for the lamp text, link, daily limit, notice URL and id, nested under
	 * data.horselamp in its JSON form.
	 */
	public static class TextLampInfo {
		/**
		 * 公告标题
		 */
		public String title = "";
		/**
		 * 公告内容
		 */
		public String description = "";
		/**
		 * 直接去向的url
		 */
		public String directUrl = "";
		/**
		 * 每天显示次数
		 */
		public int	displayPerDay = 0;
		/**
		 * 通知url
		 */
		public String noticeUrl = "";
		/**
		 * 幻灯片id
		 */
		public int lampId = 0;
		
		/**
		 * Builds the nested data.horselamp object that parseJson reads back; on any error it
		 * returns null instead of a partial object.
		 */
		public JSONObject toJson() {
			try {
				final JSONObject ret = new JSONObject();
				final JSONObject data = new JSONObject();
				ret.put("data", data);
				data.put("has_horselamp", true);
				final JSONObject html = new JSONObject();
				data.put("horselamp", html);
				html.put("title", title);
				html.put("description", description);
				html.put("direct_url", directUrl);
				html.put("display_perday", displayPerDay);
				html.put("noticeUrl", noticeUrl);
				html.put("lampid", lampId);
				
				Logger.d("IndividualUserHorseLampInfo", "TextHorseLampInfo toJSON: ", ret);
				return ret;
			} catch (final Throwable e) {
				e.printStackTrace();
				Logger.e("IndividualUserHorseLampInfo", "TextHorseLampInfo toJSON error: ", e);
				return null;
			}
		}
		/**
		 * Reads only data.horselamp; optional keys fall back to "" or 0, while a missing "data" or
		 * "horselamp" object is logged and leaves all fields unchanged.
		 */
		public void parseJson(final JSONObject jo) {
			try {
				final JSONObject data = jo.getJSONObject("data");
				final JSONObject html = data.getJSONObject("horselamp");
				title = html.optString("title", "");
				description = html.optString("description", "");
				directUrl = html.optString("direct_url", "");
				noticeUrl = html.optString("noticeUrl", "");
				displayPerDay = html.optInt("display_perday", 0);
				lampId = html.optInt("lampid", 0);//获取不到lampid时为0
			} catch (final Throwable e) {
				e.printStackTrace();
				Logger.d("IndividualUserHorseLampInfo", "TextBulletinInfo formJSON error: ", e);
			}
		}
	}
	
	/**
	 * Copies every argument into a new TextLampInfo, so the result always has a non-null info.
	 */
	public static HorseLampInfo create(final String qid, final String title, 
			final String description, final String directUrl, final int displayPerDay, final String noticeUrl, int lampId) {
		Logger.d("IndividualUserHorseLampInfo", "createTextBulletinInfo qid: ", qid, " title: ", title, 
				" desc: ", description, " url: ", directUrl, " displayPerday: ", displayPerDay);
		final HorseLampInfo info = new HorseLampInfo();
		info.qid = qid;
		
		info.info = new TextLampInfo();
		info.info.title = title;
		info.info.description = description;
		info.info.directUrl = directUrl;
		info.info.displayPerDay = displayPerDay;
		info.info.noticeUrl = noticeUrl;
		info.info.lampId = lampId;
		return info;
	}
	
	public String getQid() {
		return qid;
	}
	
	/**
	 * The qid is read before the type and info, so it may be set even when a later key is missing
	 * and the exception leaves info null.
	 */
	public void loadFromString(final String dataStr) {
		Logger.d("IndividualUserHorseLampInfo", "loadFromString: ", dataStr);
		try {
			final JSONObject jo = new JSONObject(dataStr);
			qid = jo.getString("qid");
			final String type = jo.getString("type");
			final JSONObject infoJo = jo.getJSONObject("info");
			// Only type "lamp" is understood; any other type leaves info null.
			if("lamp".equals(type)) {
				info = new TextLampInfo();
				info.parseJson(infoJo);
			}
		} catch (final Throwable e) {
			e.printStackTrace();
			Logger.e("IndividualUserHorseLampInfo", "initFromString error: ", e);
		}
	}
	
	public TextLampInfo getInfo() {
		return info;
	}

	/**
	 * Returns 0 when info is null, the same value as a lamp saved without an id.
	 */
	public int getLampId() {
		if (info != null)
			return info.lampId;
		return 0;
	}
	
	public long getDisplayPerDay() {
		if (info != null)
			return info.displayPerDay;
		return 0;
	}
	
	/**
	 * When info is null, only "qid" is written, and loadFromString later fails on the missing
	 * "type"; returns null if serialization throws.
	 */
	public String saveToString() {
		Logger.d("IndividualUserHorseLampInfo", "saveToString entry!");
		String ret = null;
		try {
			final JSONObject jo = new JSONObject();
			jo.put("qid", qid);
			if(info != null) {
				jo.put("info", info.toJson());
				jo.put("type", "lamp");
			}
			ret = jo.toString();
		} catch (final Throwable e) {
			e.printStackTrace();
			Logger.e("IndividualUserHorseLampInfo", "toString error: ", e);
		}
		Logger.d("IndividualUserHorseLampInfo", "saveToString ret: ", ret);
		return ret;
	}
}
