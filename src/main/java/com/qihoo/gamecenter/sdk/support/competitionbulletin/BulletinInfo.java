/*
 * Holds one bulletin's fields and converts them to and from JSON. Both factories share create for
 * the common fields. A "match" bulletin also gets a picture path, and a "normal" one gets a title
 * and description. saveToString and loadFromString use the same keys, so a saved string restores
 * the same fields, and fileInfo comes back when a path was saved. BulletinDisplayManager shows the
 * picture when getFileInfo is non-null, and the title and text otherwise.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.json.JSONObject;

/**
 * One cached bulletin per qid: a background picture ("match", kept as a file) or a text
 * ("normal"). Saved as JSON under the qid by BulletinInfoHelper.
 */
public class BulletinInfo {

	/** The saved copy of a match bulletin's background. */
	public static class FileInfo {
		public String path = "";
	}

	private String qid = null;
	private String type = null;
	private String title = "";
	private String description = "";
	private String directUrl = "";
	private boolean showShare = false;
	/**
	 * Starts as true, and createTextBulletinInfo never changes it. A text bulletin therefore shows
	 * its detail button whenever directUrl is not empty.
	 */
	private boolean showButton = true;
	private int displayPerDay = 0;
	private int bulletinId = 0;
	private FileInfo fileInfo = null;

	public static BulletinInfo createMatchBulletinInfo(final String qid, final String path, final String directUrl,
			final boolean showShare, final int displayPerDay, final boolean showButton, final int bulletinId) {
		// Only this factory sets fileInfo, which makes the board draw the picture instead of the
		// text.
		final BulletinInfo info = create(qid, "match", directUrl, displayPerDay, bulletinId);
		info.fileInfo = new FileInfo();
		info.fileInfo.path = path;
		info.showShare = showShare;
		info.showButton = showButton;
		return info;
	}

	public static BulletinInfo createTextBulletinInfo(final String qid, final String title, final String description,
			final String directUrl, final int displayPerDay, final int bulletinId) {
		final BulletinInfo info = create(qid, "normal", directUrl, displayPerDay, bulletinId);
		info.title = title;
		info.description = description;
		return info;
	}

	private static BulletinInfo create(final String qid, final String type, final String directUrl,
			final int displayPerDay, final int bulletinId) {
		final BulletinInfo info = new BulletinInfo();
		info.qid = qid;
		info.type = type;
		info.directUrl = directUrl;
		info.displayPerDay = displayPerDay;
		info.bulletinId = bulletinId;
		return info;
	}

	public String getQid() {
		return qid;
	}

	public FileInfo getFileInfo() {
		return fileInfo;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDirectUrl() {
		return directUrl;
	}

	public boolean isShowButton() {
		return showButton;
	}

	/**
	 * The int field is widened to long here.
	 */
	public long getDisplayPerDay() {
		return displayPerDay;
	}

	public int getBulletinId() {
		return bulletinId;
	}

	/**
	 * Fields are assigned one by one in place. If the string is not valid JSON, nothing changes.
	 * If qid is missing, getString throws and nothing changes. If type is missing, only qid is
	 * updated before the catch logs the error.
	 */
	public void loadFromString(final String dataStr) {
		try {
			final JSONObject jo = new JSONObject(dataStr);
			qid = jo.getString("qid");
			type = jo.getString("type");
			// Optional keys fall back to the same defaults the fields start with, so a partial
			// string loads like a fresh object for those keys.
			title = jo.optString("title", "");
			description = jo.optString("description", "");
			directUrl = jo.optString("direct_url", "");
			showShare = jo.optBoolean("show_share", false);
			showButton = jo.optBoolean("show_button", true);
			displayPerDay = jo.optInt("display_perday", 0);
			bulletinId = jo.optInt("id", 0);
			// Without a path key, fileInfo is left as it was. A new object keeps null; an object
			// that already had a FileInfo keeps its old one.
			if (jo.has("path")) {
				fileInfo = new FileInfo();
				fileInfo.path = jo.getString("path");
			}
		} catch (final Throwable e) {
			Logger.e("IndividualUserBulletinInfo", "loadFromString error: ", e);
		}
	}

	/**
	 * Returns null only if building the JSON throws. JSONObject.put with a null value removes the
	 * key, so a null title or url is left out and loads back as the default.
	 */
	public String saveToString() {
		try {
			final JSONObject jo = new JSONObject();
			jo.put("qid", qid);
			jo.put("type", type);
			jo.put("title", title);
			jo.put("description", description);
			jo.put("direct_url", directUrl);
			jo.put("show_share", showShare);
			jo.put("show_button", showButton);
			jo.put("display_perday", displayPerDay);
			jo.put("id", bulletinId);
			// path is written only for picture bulletins, which is how loadFromString tells them
			// apart.
			if (fileInfo != null) {
				jo.put("path", fileInfo.path);
			}
			return jo.toString();
		} catch (final Throwable e) {
			Logger.e("IndividualUserBulletinInfo", "saveToString error: ", e);
			return null;
		}
	}
}
