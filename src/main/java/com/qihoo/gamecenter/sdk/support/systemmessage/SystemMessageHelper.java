/*
 * Polls the server for the logged-in user's system messages and shows each unread one that was not
 * in the last stored fetch. refresh runs fetch on an AsyncTask. fetch requests the list for the
 * current qid and compares each message with the previous fetch from loadMessages. It routes new
 * unread ones to PopupDisplayManager or NoticeDisplayManager and then replaces the stored copy.
 * enabled is checked in refresh and again in fetch, so turning it off also stops a fetch that is
 * already queued.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinServerClient;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.NoticeDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.PopupDisplayManager;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the logged-in user's system messages, caches them per qid, and hands each new unread one
 * to the display (type "popup" as a dialog, others as a notice). Switched off, nothing is fetched.
 */
public class SystemMessageHelper {

	/**
	 * fetch appends the URL-encoded qid.
	 */
	private static final String MESSAGE_URL = "https://api.gamebox.example/9/message/list?qid=";
	/**
	 * One preferences file holds every user's cache, keyed by qid.
	 */
	private static final String PREFS_FILE = "qh_system_messages";

	private static SystemMessageHelper instance = null;

	private final Context context;
	/**
	 * volatile because setEnabled writes it on the caller's thread while fetch reads it on the
	 * worker.
	 */
	private volatile boolean enabled = true;

	private SystemMessageHelper(final Context context) {
		// Keeps the application context, so the singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized SystemMessageHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new SystemMessageHelper(context);
		}
		return instance;
	}

	/** Off stops the fetching; on starts it again with a refresh. */
	public void setEnabled(final boolean enabled) {
		Logger.d("SystemMessageHelper", "setEnabled: ", enabled);
		this.enabled = enabled;
		if (enabled) {
			refresh();
		}
	}

	/** Fetches on a worker thread, when on and logged in. */
	public void refresh() {
		if (!enabled) {
			return;
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... params) {
				fetch();
				return null;
			}
		}.execute();
	}

	/**
	 * Synchronized on the singleton, so overlapping refreshes run one after another and each
	 * compares against the cache the previous one wrote.
	 */
	private synchronized void fetch() {
		final String qid = TokenHolder.getQid();
		// A qid and a login cookie are both required; without either, nothing is fetched and the
		// cache stays as it is.
		if (!enabled || TextUtils.isEmpty(qid) || TextUtils.isEmpty(TokenHolder.getLoginCookie())) {
			return;
		}
		final JSONObject retJo = BulletinServerClient.get(MESSAGE_URL + Uri.encode(qid));
		// No answer, or any errno other than 0 (absent counts as -1), leaves the cache unchanged,
		// so the same messages are compared again on the next fetch.
		if (retJo == null || retJo.optInt("errno", -1) != 0) {
			Logger.d("SystemMessageHelper", "fetch failed: ", retJo);
			return;
		}
		final JSONArray list = retJo.optJSONObject("data") == null ? null : retJo.optJSONObject("data").optJSONArray("messages");
		if (list == null) {
			return;
		}
		final List<SystemMessage> old = loadMessages(qid);
		final JSONArray cache = new JSONArray();
		for (int i = 0; i < list.length(); i++) {
			final SystemMessage msg = new SystemMessage();
			msg.parseJson(list.optJSONObject(i));
			cache.put(msg.toString());
			// contains goes by SystemMessage's equals; a message from the previous fetch is not
			// shown again even while it stays unread.
			if (!msg.read && !old.contains(msg)) {
				if ("popup".equals(msg.type)) {
					PopupDisplayManager.getInstance().show(msg);
				} else {
					NoticeDisplayManager.getInstance().show(msg);
				}
			}
		}
		// The whole list replaces the cache, read or not, so a message the server dropped is
		// forgotten and would count as new if it came back.
		PrefsUtil.putString(context, qid, cache.toString(), PREFS_FILE);
	}

	/** The cached messages of qid, oldest fetch's order. */
	List<SystemMessage> loadMessages(final String qid) {
		final List<SystemMessage> ret = new ArrayList<SystemMessage>();
		try {
			// A user without a cache reads "[]" and gets an empty list; a corrupt entry ends the
			// loop, and the messages parsed before it are still returned.
			final JSONArray cache = new JSONArray(PrefsUtil.getString(context, qid, "[]", PREFS_FILE));
			for (int i = 0; i < cache.length(); i++) {
				final SystemMessage msg = new SystemMessage();
				msg.parseJson(new JSONObject(cache.getString(i)));
				ret.add(msg);
			}
		} catch (final Exception e) {
			Logger.e("SystemMessageHelper", "load cache error: ", e);
		}
		return ret;
	}
}
