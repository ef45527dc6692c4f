/*
 * Robolectric test of the personal center opened as ContainerActivity with code 2080, run against
 * a local SdkServer with AsyncTasks inline. The center lists the welfare items the server
 * publishes. Claiming an item marks it taken, updates its status icon and opens a claim page. A
 * login-finish broadcast reloads the list. When every network is disconnected, a claim only shows
 * a toast, leaving the item untaken and opening no page.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.suspend.resource.ResIds;
import com.qihoo.gamecenter.sdk.suspend.storage.FuliManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.SdkServer;
import server.SuspendEndpoints;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

	@Test
	public void centerListsWelfareClaimOpensItsPageOfflineOnlyToasts() throws Exception {
		SdkServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A qid made from nanoTime has no taken state left over from other runs.
		String qid = "q" + System.nanoTime();
		TokenHolder.saveQid(RuntimeEnvironment.getApplication(), qid);
		String monthly = SuspendEndpoints.publishFuli("gift", "月卡礼包", "月卡x1", 1);
		ContainerActivity center = Robolectric.buildActivity(ContainerActivity.class,
				new Intent().putExtra("function_code", 2080)).setup().get();
		ShadowLooper.idleMainLooper();
		// The list's adapter is taken from the first ListView in the center's window.
		PersonalAdapter adapter = (PersonalAdapter) TestUtil.find(center.getWindow().getDecorView(), ListView.class, null).getAdapter();
		View row = row(adapter, monthly);
		assertEquals("月卡礼包", ((TextView) row.findViewById(ResIds.PERSONAL_ITEM_TITLE)).getText().toString());
		ImageView status = (ImageView) row.findViewById(ResIds.PERSONAL_ITEM_STATUS);
		// An untaken new item shows its status image.
		assertEquals("new", View.VISIBLE, status.getVisibility());

		row.findViewById(ResIds.PERSONAL_ITEM_BUTTON).performClick();
		assertTrue(FuliManager.isTaken(center, monthly));
		assertNotNull(status.getDrawable());
		// The claim opens a second ContainerActivity, whose web view is checked below.
		Intent page = shadowOf(center).getNextStartedActivity();
		WebView web = TestUtil.find(Robolectric.buildActivity(ContainerActivity.class, page).setup().get().getWindow().getDecorView(),
				WebView.class, null);
		String claim = "https://fuli.gamebox.example/claim?id=" + monthly + "&qid=" + qid;
		// The claim link is built from the item id and qid. It is compared after
		// ConnectionFactory.resolve, the form in which the web view loads it.
		assertEquals(ConnectionFactory.resolve(claim), shadowOf(web).getLastLoadedUrl());

		int count = adapter.getCount();
		String festival = SuspendEndpoints.publishFuli("gift", "节日礼包", "金币x500", 5);
		center.sendBroadcast(new Intent("action_login_finish"));
		ShadowLooper.idleMainLooper();
		// Exactly one item was published after the first load, so the reloaded list is one row
		// longer.
		assertEquals("reloaded after login", count + 1, adapter.getCount());

		// Every network the shadow connectivity manager reports is set to disconnected.
		for (NetworkInfo net : ((ConnectivityManager) center.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			shadowOf(net).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		row(adapter, festival).findViewById(ResIds.PERSONAL_ITEM_BUTTON).performClick();
		assertEquals("网络环境不通，请检查后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(FuliManager.isTaken(center, festival));
		// Offline, the click shows only the toast: the item stays untaken and no page is started.
		assertNull(shadowOf(center).getNextStartedActivity());
	}

	/**
	 * Scans the adapter for the item with this id and builds its row view through getView. It
	 * throws AssertionError when the id is not listed.
	 */
	private static View row(PersonalAdapter adapter, String id) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (id.equals(adapter.getItemAt(i).getId())) {
				return adapter.getView(i, null, null);
			}
		}
		throw new AssertionError("no item " + id);
	}
}
