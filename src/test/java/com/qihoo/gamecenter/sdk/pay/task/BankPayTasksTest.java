/*
 * Runs the bank-card pay tasks against PayEndpoints on SdkServer, with AsyncTask made synchronous
 * so each task finishes inside run. Results come back through one shared OnResult callback that
 * stores the task's result object in a field for run to return. Covers card lookup, SMS-code
 * confirmation, paged order history, and the signing status saved in shared preferences.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.common.http.HttpFetcher;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PayEndpoints;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class BankPayTasksTest {
	private Context app;
	private String qid;
	private Intent payIntent;
	/**
	 * Set by the callback and cleared by run before each task.
	 */
	private Object result;

	@Before
	public void logIn() throws Exception {
		SdkServer.start();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		qid = TestUtil.logIn();
		// Extras read by the confirm and history tasks.
		payIntent = new Intent().putExtra("qihoo_user_id", qid).putExtra("access_token", "token-" + qid)
				.putExtra("pay_pwd", "").putExtra("order_type", "pay").putExtra("Type", "all");
	}

	/**
	 * Only the result object is kept; the error code and message are read from that object
	 * instead.
	 */
	private final TaskCallbacks.OnResult callback = new TaskCallbacks.OnResult() {
		@Override
		public void onResult(int errorCode, String errorMsg, Object r) {
			result = r;
		}
	};

	/**
	 * Clearing result first makes a task that never calls back return null rather than an earlier
	 * result. Params are passed as Object[] because the task type is raw. Idling lets
	 * onPostExecute run, and the cast is unchecked, trusting the caller's type.
	 */
	private <T> T run(AsyncTask task, String... params) {
		result = null;
		task.execute((Object[]) params);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) result;
	}

	@Test
	public void knownCardGivesItsInfoUnknownTheError() {
		// Params are the user id, the token and the card number.
		CheckCardNumTask.CheckCardNumResult r = run(new CheckCardNumTask(app, callback::onResult), qid, "token-" + qid, "6222020200112233445");
		assertTrue(r.isSuccess());
		String info = r.getCardInfo().toString();
		// The info string is passed as the failure message so a mismatch shows its contents.
		assertTrue(info, info.contains("bank=工商银行") && info.contains("cardLastNo=3445") && info.contains("maxMoney=5000000"));

		r = run(new CheckCardNumTask(app, callback::onResult), qid, "token-" + qid, "6011000000000004");
		assertFalse(r.isSuccess());
		assertEquals(600101, r.getErrorCode());
		assertEquals("暂不支持该银行卡", r.getErrorMsg());
	}

	@Test
	public void confirmWithAWrongSmsCodeIsRetryableTheRightOneEndsUnpaid() throws Exception {
		// bankOrder returns the order id and the SMS code that matches it.
		String[] order = PayEndpoints.bankOrder(qid, "6222020200112233445", 600);
		// Picks a code sure to differ: 111111 when the right one is 000000, otherwise 000000.
		String wrong = order[1].equals("000000") ? "111111" : "000000";
		BankCardConfirmPayTask.BankCardConfirmResult r = run(new BankCardConfirmPayTask(app, payIntent, callback::onResult), order[0], wrong, "");
		assertTrue(r.isRetryable());
		assertEquals(order[0], r.getOrderId());

		r = run(new BankCardConfirmPayTask(app, payIntent, callback::onResult), order[0], order[1], "");
		// The right code is accepted, but the bank charge still fails, so the result is neither
		// success nor retryable.
		assertFalse(r.isSuccess() || r.isRetryable());
		assertEquals("银行扣款失败", r.getErrorMsg());
	}

	@Test
	public void historyComesInPagesOf15() throws Exception {
		// Seventeen orders with amounts 1 to 17.
		for (int i = 1; i <= 17; i++) {
			PayEndpoints.bankOrder(qid, "6222020200112233445", i);
		}
		final String[] page = new String[1];
		HistoryRecordTask.ResultCallback cb = new HistoryRecordTask.ResultCallback() {
			@Override
			public void onResult(String r) {
				page[0] = r;
			}
		};
		HistoryRecordTask first = new HistoryRecordTask(app, 0, payIntent);
		first.setResultListener(cb);
		run(first);
		JSONObject json = new JSONObject(page[0]);
		assertEquals(15, json.getJSONArray("data").length());
		// Newest first: the first entry is amount 17.
		assertEquals(17, json.getJSONArray("data").getJSONObject(0).getInt("amount"));

		// Offset 15 gives page 2 with the remaining 17 − 15 = 2 orders, the second being amount 1.
		HistoryRecordTask second = new HistoryRecordTask(app, 15, payIntent);
		second.setResultListener(cb);
		run(second);
		json = new JSONObject(page[0]);
		assertEquals(2, json.getInt("page"));
		assertEquals(2, json.getJSONArray("data").length());
		assertEquals(1, json.getJSONArray("data").getJSONObject(1).getInt("amount"));
	}

	@Test
	public void signStatusIsSavedBeforeAndAfterSigning() {
		ZfbdkStatusTask.ZfbdkStatusResult r = run(new ZfbdkStatusTask(app, callback::onResult), qid);
		// Before signing, "false" is saved under zfbdk plus the user id in the
		// com.qihoo.sdk.setdefault preferences.
		assertEquals("false", app.getSharedPreferences("com.qihoo.sdk.setdefault", 0).getString("zfbdk" + qid, null));

		// Fetching the sign URL directly marks the account as signed at the server.
		HttpFetcher.getInstance(app).fetch(r.getSignUrl());
		r = run(new ZfbdkStatusTask(app, callback::onResult), qid);
		assertTrue(r.getAccountId().length() > 0);
		assertEquals("true", app.getSharedPreferences("com.qihoo.sdk.setdefault", 0).getString("zfbdk" + qid, null));
	}
}
