package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Asks the activity server for the logged-in user's bulletin and horse lamp records.
 */
public class BulletinServerClient {

	private static final String ACTIVITY_URL = "https://api.gamebox.example/9/activity/info?qid=";

	/** Runs on a worker thread. Null when the request or the JSON fails. */
	public static JSONObject queryActivityInfo(final Context context) {
		return get(ACTIVITY_URL + Uri.encode(TokenHolder.getQid()));
	}

	/** GET with the login cookie; the reply as JSON, or null. */
	public static JSONObject get(final String url) {
		HttpURLConnection conn = null;
		try {
			conn = ConnectionFactory.open(url);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Cookie", TokenHolder.getLoginCookie());
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.d("BulletinServerClient", "http code: ", conn.getResponseCode());
				return null;
			}
			final InputStream in = conn.getInputStream();
			final String text = new String(FileUtils.readAll(in), "UTF-8");
			in.close();
			return new JSONObject(text);
		} catch (final Exception e) {
			Logger.e("BulletinServerClient", "get error: ", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
