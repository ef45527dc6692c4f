/*
 * Sends one pay per channel name through WeixinPayManager using AlipayHelperTest's helpers. Wallet
 * SDK channels return a result, an unsupported channel or an answer with no order fails the order,
 * the Heepay channel starts its activity, and each WAP channel opens the web page in
 * ContainerActivity with the WAP preference set.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class WeixinPayManagerTest {

	@Test
	public void eachChannelGoesToItsSdkOrTheWapPage() throws Exception {
		Activity game = AlipayHelperTest.logIn();
		// Before the com.tencent.mm package is installed, the weixin channel answers with a
		// not-installed message.
		assertEquals("未安装微信客户端", AlipayHelperTest.pay(game, "weixin", 600, "IPAY_WEIXIN")[2]);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(game.getPackageManager()).installPackage(wx);

		// the SDKs answer unpaid, each in its own form
		assertEquals("FAILURE/用户取消支付", join(AlipayHelperTest.pay(game, "weixin", 600, "IPAY_WEIXIN")));
		assertEquals("FAILURE/支付取消", join(AlipayHelperTest.pay(game, "weixin", 600, "NOW_WEIXIN_SDK")));
		assertEquals("ORDER_FAILURE/不支持的支付渠道", join(AlipayHelperTest.pay(game, "weixin", 600, "UNION")));
		// an answer with neither an order nor an error code fails the order too
		SdkServer.start().register("mgame.example/pay/odd_order.json", r -> r.json("{\"order_id\":\"7\"}"));
		// The message part after the slash is empty.
		assertEquals("ORDER_FAILURE/", join(AlipayHelperTest.pay(game, "odd", 600, "IPAY_WEIXIN")));

		// Null means the Heepay activity started instead of a result arriving.
		assertNull(AlipayHelperTest.pay(game, "weixin", 600, "HEEPAY_WEIXIN"));
		assertEquals(HPlugin.REQUEST_CODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
		Intent heepay = shadowOf(game).getNextStartedActivity();
		assertEquals(HPlugin.PayActivity.class.getName(), heepay.getComponent().getClassName());
		String id = APayContainer.heepayOrderId;
		// The params are built from the order id saved in APayContainer.heepayOrderId.
		assertEquals("T" + id + ",1981634," + id + ",30", heepay.getStringExtra("params"));

		// Each WAP channel opens function 263, whose URL carries the order id saved in
		// APayContainer.wapOrderId.
		for (String wap : new String[] {"HEEPAY_WEIXIN_WAP", "IPAY_WEIXIN_WAP", "CIB_WEIXIN_WAP", "FAC_WEIXIN_WAP"}) {
			assertNull(AlipayHelperTest.pay(game, "weixin", 600, wap));
			Intent page = shadowOf(game).getNextStartedActivity();
			assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", page.getComponent().getClassName());
			assertEquals(263, page.getIntExtra("function_code", 0));
			assertEquals("https://mgame.example/pay/wap?order_id=" + APayContainer.wapOrderId,
					page.getStringExtra("WEBVIEW_LAYER_EXTRA_URL"));
		}
		assertEquals(true, PrefsUtil.getBoolean(game, "weixin_wap_pay"));
	}

	/**
	 * Joins the result code and message, dropping the order id.
	 */
	private static String join(String[] r) {
		return r[0] + "/" + r[2];
	}
}
