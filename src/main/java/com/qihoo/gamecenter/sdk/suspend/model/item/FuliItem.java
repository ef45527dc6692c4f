package com.qihoo.gamecenter.sdk.suspend.model.item;

import org.json.JSONObject;

/** One welfare (gift) entry of the personal center; available while the server has stock. */
public class FuliItem {

	private final JSONObject json;

	public FuliItem(JSONObject json) {
		this.json = json;
	}

	public String getId() {
		return json.optString("id");
	}

	public String getType() {
		return json.optString("type");
	}

	public String getUrl() {
		return json.optString("url");
	}

	public String getImageUrl() {
		return json.optString("img");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getDescription() {
		return json.optString("desc");
	}

	public boolean isAvailable() {
		return json.optBoolean("available");
	}
}
