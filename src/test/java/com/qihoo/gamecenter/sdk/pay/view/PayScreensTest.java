/*
 * Opens ContainerActivity pay screens against PayScreenEndpoints and QcoinEndpoints on a local
 * SdkServer and drives them by the text of shown views. Each open registers a callback id whose
 * answers land in answers, so a test checks both the screen and what the caller was told. Covers a
 * paid order, with the set-password button or, once a mobile password exists, the small-amount
 * limit checkbox; an unpaid order, whose return button depends on order_source_real; the ad dialog
 * after a pay with a coupon; and recharge through QcoinActivity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityHolder;
import com.qihoo.gamecenter.sdk.common.CallbackIdGenerator;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.pay.ad.PaySuccAdDialog;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.state.PayState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.PayScreenEndpoints;
import server.QcoinEndpoints;
import server.SdkServer;

/** The pay page (an intent without function_code) after a pay, as a plugin's command 20035 opens it. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    /**
     * JUnit makes a new instance per test, so answers starts empty in each.
     */
    private final List<String> answers = new ArrayList<String>();
    private String qid;

    @Before
    public void logIn() throws Exception {
        SdkServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These order ids are static, so they are reset to keep one test's values out of another's
        // checks.
        APayContainer.wapOrderId = APayContainer.heepayOrderId = null;
        qid = TestUtil.logIn();
    }

    private Intent payIntent(int amount, int coupon) {
        // The order is created and marked paid at the server before the page opens.
        String order = PayScreenEndpoints.newOrder(qid, amount, coupon);
        PayScreenEndpoints.pay(order);
        return new Intent().putExtra("order_id", order).putExtra("qihoo_user_id", qid)
                .putExtra("access_token", "token-" + qid).putExtra("pwd_token", "pt");
    }

    private ContainerActivity open(Intent intent) {
        // The page reports its end through the callback registered under this id.
        intent.putExtra("callback_id", CallbackIdGenerator.generateId(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                answers.add(data);
            }
        }));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view with this text, depth first. */
    public static View shown(View view, String text) {
        return TestUtil.find(view, TextView.class, t -> t.isShown() && text.equals(t.getText().toString()));
    }

    private static void network(Context ctx, NetworkInfo.State state) {
        // Sets every network's state, so the page's connectivity check follows the state given.
        for (NetworkInfo net : ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(net).setConnectionStatus(state);
        }
    }

    @Test
    public void paidOrderShowsSuccessThenTheSetPasswordOrTheLimitGuide() throws Exception {
        ContainerActivity page = open(payIntent(600, 0));
        View root = page.getWindow().getDecorView();
        assertNotNull(shown(root, " 支付成功"));
        // With no network, the set-password button only shows a toast.
        network(page, NetworkInfo.State.DISCONNECTED);
        shown(root, "设置支付密码").performClick();
        assertEquals("请检查您的网络是否可用", ShadowToast.getTextOfLatestToast());
        network(page, NetworkInfo.State.CONNECTED);
        shown(root, "返回游戏").performClick();
        assertTrue(page.isFinishing());
        // The paid order answers the caller with error_code 0.
        assertEquals(0, new JSONObject(answers.get(0)).getInt("error_code"));

        // Once the account has a mobile password, the limit checkbox replaces the set-password
        // button.
        QcoinEndpoints.account(qid).mobilePwd = "135790";
        page = open(payIntent(600, 0));
        root = page.getWindow().getDecorView();
        assertNull(shown(root, "设置支付密码"));
        CheckBox limit = (CheckBox) shown(root, "开启小额免密支付，每笔不超过200元");
        limit.performClick();
        shown(root, "返回游戏").performClick();
        idle();
        // The label's 200 is stored as 20000, that is, 200 × 100 fen.
        assertEquals(Long.valueOf(20000), PayScreenEndpoints.limits.get(qid));
        assertEquals("您的小额免密支付已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        // One answer per opened page: two pages, two answers.
        assertEquals(2, answers.size());
    }

    @Test
    public void unpaidOrderGoesBackWhereItCameFrom() throws Exception {
        // Pairs of an order_source_real value and the return label it must produce.
        String[][] labels = {{"1", "返回游戏"}, {"2", "返回代金券商城"}};
        for (String[] source : labels) {
            // This order is never marked paid, so the page shows the unfinished result.
            Intent intent = new Intent().putExtra("order_id", PayScreenEndpoints.newOrder(qid, 600, 0))
                    .putExtra("qihoo_user_id", qid).putExtra("access_token", "token-" + qid)
                    .putExtra("order_source_real", source[0]);
            View root = open(intent).getWindow().getDecorView();
            assertNotNull(shown(root, " 支付未完成"));
            assertNotNull(source[1], shown(root, source[1]));
        }
    }

    @Test
    public void payBeyondTheCouponShowsTheAdWhoseTapOpensItsPageRechargeShowsNone() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The ad's page is started from this activity, as its shadow shows below.
        ActivityHolder.activity = game;
        // 600 paid with a coupon of 100; the expected rmb=500 in the page URL equals 600 − 100.
        open(payIntent(600, 100));
        PaySuccAdDialog ad = (PaySuccAdDialog) ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The picture sits three levels under the dialog's content view, each time as the first
        // child.
        ImageView picture = (ImageView) ((ViewGroup) ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(62, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        picture.performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(2049, web.getIntExtra("function_code", 0));
        assertEquals("https://ads.example/9/page/pay?rmb=500", web.getStringExtra("page_url"));
        // Tapping the picture also closes the dialog.
        assertTrue(!ad.isShowing());

        // A recharge must not request an ad, so the endpoint's counter must not change.
        int requests = PayScreenEndpoints.adRequests.get();
        open(payIntent(600, 100).putExtra("isRecharge", true));
        assertEquals(requests, PayScreenEndpoints.adRequests.get());
    }

    @Test
    public void rechargeOpensTheWalletAndItsPaidBroadcastShowsSuccess() throws Exception {
        ContainerActivity page = open(new Intent().putExtra("isRecharge", true).putExtra("amount", "600")
                .putExtra("app_ext_2", "0").putExtra("qihoo_user_id", qid));
        Intent wallet = shadowOf(page).getNextStartedActivity();
        assertEquals(QcoinActivity.class.getName(), wallet.getComponent().getClassName());
        QcoinActivity pay = Robolectric.buildActivity(QcoinActivity.class, wallet).setup().get();
        idle();
        // Set before the wallet finishes, so its closing reports the pay as done.
        PayState.paySucceed = "Y";
        pay.finish();
        idle();
        assertNotNull(shown(page.getWindow().getDecorView(), " 支付成功"));
        shown(page.getWindow().getDecorView(), "返回游戏").performClick();
        // The order id given to the caller is the wallet's qcoin_trade_id.
        assertEquals(wallet.getStringExtra("qcoin_trade_id"), new JSONObject(answers.get(0)).getString("order_id"));
    }
}
