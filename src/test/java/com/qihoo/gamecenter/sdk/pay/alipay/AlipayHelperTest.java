/*
 * Pays orders through the order endpoints of SdkServer and checks the first result handed to
 * PayResultListener. Helpers pay and logIn are package-level so WeixinPayManagerTest reuses them.
 * The route picks the order endpoint and the payer, and an empty token must end in TOKEN_INVALID.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.pay.result.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.result.PayResultListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AlipayHelperTest {

	/** Pays an order of amount fen through AlipayHelper.pay or WeixinPayManager.pay: the listener's first result, null when a page opened instead. */
	static String[] pay(Activity game, String route, int amount, String channel) throws Exception {
		// Every result is kept, but only the first is returned.
		final List<String[]> results = new ArrayList<String[]>();
		PayResultListener listener = new PayResultListener() {
			@Override
			public void onResult(PayResultCode code, String orderId, String msg) {
				results.add(new String[] {code.name(), orderId, msg});
			}

			@Override
			public void onProgress(boolean show, String msg) {
			}
		};
		// The route names the endpoint as route_order.json, so route "odd" reaches the
		// odd_order.json handler registered in WeixinPayManagerTest.
		String url = "https://mgame.example/pay/" + route + "_order.json?user_id=" + LoginState.getQid()
				+ "&access_token=" + LoginState.getAccessToken() + "&amount=" + amount + "&channel=" + channel;
		// Only "alipay" goes to AlipayHelper; any other route, including "odd", goes to
		// WeixinPayManager.
		if ("alipay".equals(route)) {
			new AlipayHelper().pay(game, url, listener);
		} else {
			new WeixinPayManager().pay(game, url, listener);
		}
		// Polls up to 500 times with 5 ms pauses, about 2.5 s, stopping at the first result or at
		// a started activity; peek leaves that intent in place for callers to read.
		for (int i = 0; i < 500 && results.isEmpty() && shadowOf(game).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return results.isEmpty() ? null : results.get(0);
	}

	/** The game's activity, with a player logged in as login does it. */
	static Activity logIn() throws Exception {
		SdkServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The returned id is not used; logIn is called for the login state it sets.
		String qid = TestUtil.logIn();
		return game;
	}

	@Test
	public void orderFetchedAndTheWalletsCancelReachesTheListenerOrderErrorsToo() throws Exception {
		Activity game = logIn();
		// 600 fen with no channel: the order is fetched and the wallet's cancel comes back as
		// FAILURE.
		String[] r = pay(game, "alipay", 600, "");
		assertEquals("FAILURE", r[0]);
		assertEquals("下单失败，请重新下单", r[2]);

		// An amount of 0 is refused when the order is made.
		r = pay(game, "alipay", 0, "");
		assertEquals("ORDER_FAILURE", r[0]);
		assertEquals("订单金额错误", r[2]);

		// Done last, because it leaves the stored token empty for any later call.
		TokenHolder.saveToken("");
		assertEquals("TOKEN_INVALID", pay(game, "alipay", 600, "")[0]);
	}
}
