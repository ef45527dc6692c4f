/*
 * Builds the personal center screen in code and fills it from the server. onCreateControl lays out
 * a title bar, the banner and a list backed by PersonalAdapter, registers a login receiver and
 * starts load. load fetches the current user's data on an AsyncTask, then on the UI thread shows
 * the banner and hands the items to the adapter. Each login broadcast runs load again, so the
 * screen follows whoever is logged in now; onDestroyControl unregisters the receiver.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.suspend.data.AccountManager;
import com.qihoo.gamecenter.sdk.suspend.model.item.FuliItem;
import com.qihoo.gamecenter.sdk.support.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The personal center: a title bar with a close button, the banner and the user's welfare list
 * from the server, loaded again after each login.
 */
public class PersonalActivityControl extends BaseActivityControl {

	/**
	 * load appends the URL-encoded qid.
	 */
	static final String LIST_URL = "https://api.gamebox.example/9/fuli/list?qid=";

	private final Activity activity;
	/**
	 * Exists from construction; the list gets it in onCreateControl.
	 */
	private final PersonalAdapter adapter;
	/**
	 * Set in onCreateControl, and load's result is shown in it, so load relies on onCreateControl
	 * having run.
	 */
	private FloatingImageView banner;

	/**
	 * While registered, reloads for the new user on each login broadcast.
	 */
	private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load();
		}
	};

	public PersonalActivityControl(ActivityHost host, boolean landscape) {
		super(host);
		// The host has to be an Activity itself; otherwise this cast throws ClassCastException.
		activity = (Activity) host;
		adapter = new PersonalAdapter(activity, "personalCenter", activity.getPackageName(), landscape);
	}

	@Override
	public void onCreateControl(Bundle bundle) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(activity);
		TextView title = new TextView(activity);
		title.setText("个人中心");
		title.setTextSize(18);
		// Width 0 with weight 1 lets the title take the bar's free space and pushes the close
		// button to the right edge.
		bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
		Button close = new Button(activity);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
		bar.addView(close);
		root.addView(bar);
		banner = new FloatingImageView(activity);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		root.addView(banner, new LinearLayout.LayoutParams(-1, -2));
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		// Height 0 with weight 1 gives the list all the height left under the bar and the banner.
		root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
		activity.setContentView(root);
		// Registered before the first load, so a login during that load triggers another one.
		PersonalLoginManager.registerLoginReceiver(activity, loginReceiver);
		load();
	}

	@Override
	public void onDestroyControl() {
		// Pairs with the registration in onCreateControl.
		PersonalLoginManager.unregisterLoginReceiver(activity, loginReceiver);
	}

	/** {"errno":0,"data":{"banner":url,"list":[item...]}}; a failure gives the network toast. */
	void load() {
		// qid is read when load starts, on the calling thread; an empty one is still sent.
		final String qid = AccountManager.getInstance(activity).getUserId();
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				try {
					byte[] body = ConnectionFactory.fetch(LIST_URL + Uri.encode(qid), null, null);
					// A network, decoding or parse failure, or a missing data object, all become
					// null.
					return new JSONObject(new String(body, "UTF-8")).getJSONObject("data");
				} catch (Exception e) {
					Logger.e("PersonalActivityControl", "list: ", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(JSONObject data) {
				if (data == null) {
					// On failure nothing is cleared: the banner and list keep what they showed
					// before.
					ToastHelper.showToast(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
					return;
				}
				// An absent banner gives the image loader an empty url.
				ImageLoader.getInstance(activity).display(data.optString("banner"), banner, true);
				JSONArray list = data.optJSONArray("list");
				ArrayList items = new ArrayList();
				// A missing list counts as empty, so the adapter gets an empty list.
				for (int i = 0; list != null && i < list.length(); i++) {
					items.add(new FuliItem(list.optJSONObject(i)));
				}
				adapter.setItems(items);
			}
		}.execute();
	}
}
