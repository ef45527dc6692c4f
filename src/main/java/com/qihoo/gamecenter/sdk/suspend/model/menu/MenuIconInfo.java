package com.qihoo.gamecenter.sdk.suspend.model.menu;

import org.json.JSONObject;

/**
 * One float-menu entry as the server sends it: its target package, its notice (a new one shows a
 * red point until the entry is opened) and what a tap does: "personal" opens the personal center,
 * any other action opens url.
 */
public class MenuIconInfo {

	public final String packageName;
	public final String noticeId;
	public final String action;
	public final String url;

	public MenuIconInfo(JSONObject json) {
		packageName = json.optString("package");
		noticeId = json.optString("notice_id");
		action = json.optString("action");
		url = json.optString("url");
	}

	public String getPackageName() {
		return packageName;
	}

	public String getNoticeId() {
		return noticeId;
	}
}
