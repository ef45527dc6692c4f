/*
 * Runs QcoinActivity end to end against QcoinEndpoints on SdkServer, with AsyncTasks executed
 * inline so each server round trip finishes once the main looper is drained. Tests reach views by
 * visible text or hint through find, click drains the looper after each press, and pay enters a
 * password on the on-screen keypad. Each test gets a fresh account keyed by a new qid. open
 * creates an order whose token and key reach the activity as extras, keeping its order id for
 * assertPaid.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.common.StringTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.QcoinEndpoints;
import server.SdkServer;

/** The wallet-coin pay screen (QcoinActivity hosting PayAct) against the pay server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QcoinPayTest {

	private String qid;
	private QcoinEndpoints.Account account;
	private String[] order;

	@Before
	public void setUp() throws Exception {
		SdkServer.start();
		// AsyncTask background work runs on the calling thread, so idle() alone completes a
		// request.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A nanoTime-based qid gives each test its own server account, so balances and passwords
		// do not carry over between tests.
		qid = "q" + System.nanoTime();
		account = QcoinEndpoints.account(qid);
		// Each 6.00 order paid below takes 600 off this balance, leaving the 9400 that assertPaid
		// expects.
		account.balance = 10000;
	}

	private QcoinActivity open(boolean tamper) {
		// newOrder returns token, key and order id in that order.
		order = QcoinEndpoints.newOrder(qid, "6.00", "200001", "examplegamekey0001");
		if (tamper) {
			// Marking the token as tampered makes the order's check fail when the screen opens.
			QcoinEndpoints.tampered.add(order[0]);
		}
		Intent intent = new Intent().putExtra("token", order[0]).putExtra("seckey", order[1]);
		return start(intent);
	}

	private static QcoinActivity start(Intent intent) {
		QcoinActivity activity = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view showing text (or hint), depth first. */
	private static View find(View view, String text) {
		// A null hint becomes the string "null", so only shown text or a set hint can match.
		return TestUtil.find(view, TextView.class,
				t -> text.equals(t.getText().toString()) || text.equals(String.valueOf(t.getHint())));
	}

	private static void click(View root, String text) {
		find(root, text).performClick();
		idle();
	}

	private static void type(View root, String hint, String text) {
		((EditText) find(root, hint)).setText(text);
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void pay(View root, String password) {
		// Tapping the field opens the keypad; each digit is then pressed as its own labelled key.
		click(root, "请输入支付密码");
		for (char key : password.toCharArray()) {
			click(root, String.valueOf(key));
		}
		click(root, "确认支付");
	}

	private void assertPaid(Activity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals(700, shadowOf(activity).getResultIntent().getIntExtra("pay_state", 0));
		assertEquals(order[2], shadowOf(activity).getResultIntent().getStringExtra("pay_order_id"));
		assertEquals(9400, account.balance);
	}

	@Test
	public void orderVerifiedPaidWithPasswordWrongOneShowsServerMessageTamperedRefused() {
		account.payPwd = "123456";
		account.questionId = "1";
		QcoinActivity wrong = open(false);
		pay(root(wrong), "111111");
		// A wrong password shows the server's message in a dialog and leaves the balance
		// untouched.
		assertNotNull(find(dialog(), "支付密码错误，请重新输入"));
		assertEquals(10000, account.balance);

		QcoinActivity right = open(false);
		pay(root(right), "123456");
		assertPaid(right);

		open(true);
		// The tampered order shows the verify-failed dialog right after opening.
		assertNotNull(find(dialog(), StringTable.get(StringTable.Key.dialog_vertify_failed)));
	}

	@Test
	public void setPasswordWithQuestionAndMobilePasswordThenResetWithSmsCodeAndPay() {
		// Only a phone is set, not a pay password, so the screen offers password setup; the reset
		// path below stores its SMS code in account.smsCode.
		account.phone = "138****0001";
		QcoinActivity activity = open(false);
		View root = root(activity);
		click(root, "设置支付密码");
		type(root, "请输入6位数字支付密码", "654321");
		type(root, "请输入密保问题答案", "北京");
		click(root, "确定");
		// Setting the password also records question 1 on the server, and the screen moves on to
		// the pay button.
		assertEquals(StringTable.get(StringTable.Key.msg_setpwd_success), ShadowToast.getTextOfLatestToast());
		assertEquals("654321", account.payPwd);
		assertEquals("1", account.questionId);
		assertTrue(find(root, "确认支付").isShown());

		click(root, "设置手机支付密码");
		AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
		type(mobile.getWindow().getDecorView(), "请输入6位数字手机支付密码", "888888");
		// The positive button sends the mobile password, and idle() lets the request finish.
		mobile.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(StringTable.get(StringTable.Key.set_mobile_pwd_succ_toast), ShadowToast.getTextOfLatestToast());
		assertEquals("888888", account.mobilePwd);
		assertFalse(find(root, "设置手机支付密码").isShown());

		click(root, "忘记密码？");
		type(root, "请输入新的6位数字支付密码", "112233");
		click(root, "获取验证码");
		String code = account.smsCode;
		// A different six-digit code: one more than the real one, wrapped and zero padded, so
		// 482910 gives 482911 and 999999 gives 000000.
		type(root, "请输入短信验证码", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		click(root, "重置并支付 6.00元");
		// The wrong code is refused with a toast and the screen stays open.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		type(root, "请输入短信验证码", code);
		// The reset also pays, so the new password is stored and the order is paid in one step.
		click(root, "重置并支付 6.00元");
		assertEquals("112233", account.payPwd);
		assertPaid(activity);
	}

	@Test
	public void backBeforePayingClosesTheKeypadThenAsksThenReturns200() {
		account.payPwd = "123456";
		account.questionId = "1";
		QcoinActivity activity = open(false);
		click(root(activity), "请输入支付密码");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only closes the keypad and is consumed.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(find(root(activity), "完成").isShown());
		// The second back press asks to leave instead of finishing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(activity.isFinishing());
		assertNotNull(find(dialog(), StringTable.get(StringTable.Key.dialog_exit)));
		click(dialog(), StringTable.get(StringTable.Key.confirm));
		assertTrue(activity.isFinishing());
		// Leaving without paying returns result 200 with pay_state 800.
		assertEquals(200, shadowOf(activity).getResultCode());
		assertEquals(800, shadowOf(activity).getResultIntent().getIntExtra("pay_state", 0));
	}

	@Test
	public void createOrderOpensThePayScreenAndBroadcastsItsOutcome() {
		account.payPwd = "123456";
		account.questionId = "1";
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Bundle> results = new ArrayList<Bundle>();
		// Outcomes come back as broadcasts whose action is the package name followed by the caller
		// tag passed to createOrderProcess.
		game.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getExtras());
			}
		}, new IntentFilter(game.getPackageName() + "mg_is_caller"), Context.RECEIVER_NOT_EXPORTED);
		// The library and resource path are set up before createOrderProcess is called.
		LoadLib.loadlib(game);
		QcoinUtil.setResFullPath("360sdk_res/res_1_7.dat");
		QcoinUtil.createOrderProcess(game, "6.0", "0", "", "", qid, "u" + qid, "t" + qid, "mg_is_caller", "请稍候");
		idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(QcoinActivity.class.getName(), intent.getComponent().getClassName());
		// Only the trade id is known here, and assertPaid reads only index 2.
		order = new String[] {null, null, intent.getStringExtra("qcoin_trade_id")};
		QcoinActivity activity = start(intent);
		pay(root(activity), "123456");
		assertPaid(activity);
		idle();
		// The first broadcast reports state 1100 with the same trade id the pay screen used.
		assertEquals(1100, results.get(0).getInt("create_order_state"));
		assertEquals(order[2], results.get(0).getString("qcoin_trade_id"));

		// Null for the two user fields makes the order fail, reported as error code 1008 and state
		// 1200.
		QcoinUtil.createOrderProcess(game, "6.0", "0", "", "", qid, null, null, "mg_is_caller", "请稍候");
		idle();
		assertEquals("1008", results.get(1).getString("pc_error_code"));
		assertEquals(1200, results.get(1).getInt("create_order_state"));
	}
}
