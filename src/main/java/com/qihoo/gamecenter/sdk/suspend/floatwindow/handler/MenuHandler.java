package com.qihoo.gamecenter.sdk.suspend.floatwindow.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.data.AccountManager;
import com.qihoo.gamecenter.sdk.suspend.data.DataStatus;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuActionListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuDataListener;
import com.qihoo.gamecenter.sdk.suspend.model.menu.MenuIconInfo;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalAdapter;
import com.qihoo.gamecenter.sdk.suspend.storage.FuliManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the float menu's entries from the server and acts on a tapped entry. An entry's notice
 * seen for the first time is unread (a red point) until the entry is tapped.
 */
public class MenuHandler {

	private static final String TAG = "MenuHandler";
	static final String MENU_URL = "https://api.gamebox.example/9/float/menu?qid=";
	/** function_code of the personal center in ContainerActivity. */
	public static final int PERSONAL_CENTER = 2080;

	private final Context context;

	public MenuHandler(Context context) {
		this.context = context;
	}

	/** The listener hears on the UI thread: the entries, or FAILED with null. */
	public void load(final MenuDataListener listener) {
		final String qid = AccountManager.getInstance(context).getUserId();
		new AsyncTask<Void, Void, List>() {
			@Override
			protected List doInBackground(Void... params) {
				try {
					byte[] body = ConnectionFactory.fetch(MENU_URL + Uri.encode(qid), null, null);
					JSONArray data = new JSONObject(new String(body, "UTF-8")).getJSONArray("data");
					List items = new ArrayList();
					for (int i = 0; i < data.length(); i++) {
						items.add(toItem(data.getJSONObject(i)));
					}
					return items;
				} catch (Exception e) {
					Logger.e(TAG, "menu load: ", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(List items) {
				listener.onMenuDataReady(items, items == null ? DataStatus.FAILED : DataStatus.SUCCESS, MenuHandler.this);
			}
		}.execute();
	}

	private MenuActionListener.MenuItem toItem(JSONObject json) {
		MenuIconInfo info = new MenuIconInfo(json);
		MenuActionListener.MenuItem item = new MenuActionListener.MenuItem();
		item.id = json.optInt("id", -1);
		item.title = json.optString("title");
		item.iconUrl = json.optString("icon");
		item.local = json.optBoolean("local");
		item.tag = info;
		if (!TextUtils.isEmpty(info.getNoticeId())) {
			FuliManager.markSeen(context, noticeKey(info));
		}
		return item;
	}

	/** The key MenuItemView reads: "qlocal_" + package + "_" + notice id + user id. */
	private String noticeKey(MenuIconInfo info) {
		return "qlocal_" + info.getPackageName() + "_" + info.getNoticeId() + AccountManager.getInstance(context).getUserId();
	}

	/** Marks the entry's notice read, then opens the personal center or the entry's page. */
	public void open(MenuActionListener.MenuItem item) {
		MenuIconInfo info = (MenuIconInfo) item.tag;
		if (!TextUtils.isEmpty(info.getNoticeId())) {
			FuliManager.setRead(context, noticeKey(info));
		}
		if ("personal".equals(info.action)) {
			Intent intent = new Intent(context, ContainerActivity.class);
			intent.putExtra("function_code", PERSONAL_CENTER);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} else {
			PersonalAdapter.openWebView(info.url, context, "floatwindow");
		}
	}
}
