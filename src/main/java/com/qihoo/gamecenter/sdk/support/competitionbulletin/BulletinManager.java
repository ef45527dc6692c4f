package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the activity bulletin board for the player, and holds what the overlays of this package
 * share: the UI thread, adding views over the game Activity, the login hook, opening a link.
 */
public class BulletinManager {

	private static final BulletinManager INSTANCE = new BulletinManager();

	private static final Map<Object, Runnable> loginUpdates = new HashMap<Object, Runnable>();
	private static BroadcastReceiver loginReceiver = null;

	public static BulletinManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Shows the cached bulletin of the logged-in user at once (no daily cap: the player asked), or
	 * fetches it and shows it when it arrives. from tells where the call came from ("fuchuang": the
	 * float window).
	 */
	public void openBulletin(final Activity activity, final String from) {
		Logger.d("BulletinManager", "openBulletin from: ", from);
		final BulletinInfo info = BulletinInfoHelper.loadBulletinInfo(activity, TokenHolder.getQid());
		if (info != null) {
			BulletinDisplayManager.getInstance().show(activity, info, true);
		} else {
			BulletinInfoHelper.updateBulletinInfo(activity, true);
		}
	}

	static void runOnUi(final Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Runs update now, and again after each login ("action_login_finish"); one update per owner. */
	static synchronized void watchLogin(final Context context, final Object owner, final Runnable update) {
		loginUpdates.put(owner, update);
		if (loginReceiver == null) {
			loginReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context ctx, final Intent intent) {
					synchronized (BulletinManager.class) {
						for (final Runnable r : loginUpdates.values()) {
							r.run();
						}
					}
				}
			};
			final IntentFilter filter = new IntentFilter("action_login_finish");
			if (Build.VERSION.SDK_INT >= 33) {
				context.getApplicationContext().registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.getApplicationContext().registerReceiver(loginReceiver, filter);
			}
		}
		update.run();
	}

	/** On the UI thread: puts view over the whole window of activity. */
	static void addOverlay(final Activity activity, final View view, final int width, final int height, final int gravity) {
		((ViewGroup) activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(width, height, gravity));
	}

	static void removeOverlay(final View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	static TextView text(final Context context, final String text, final int sp, final int color) {
		final TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		return tv;
	}

	/** Opens url in the SDK's web page (function_code 2049). */
	static void openUrl(final Activity activity, final String url) {
		final Intent intent = new Intent();
		intent.putExtra("function_code", 2049);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("screen_orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		intent.putExtra("page_url", url);
		intent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(intent);
	}
}
