/*
 * Hosts the wallet-coin pay page. Every lifecycle and key event is handed to a PayAct. A static
 * list tracks each live instance so that exitAll can finish them all. finish first lets the page
 * react, then, when the start intent carries a "caller" extra, reports the pay outcome once
 * through QcoinUtil.sendResult before the activity closes.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.qcoinpay.main.PayAct;
import com.zentero.qcoinpay.state.PayState;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the wallet-coin pay screen (PayAct). Started with the order's "token" and "seckey"; when
 * QcoinUtil.createOrderProcess started it ("caller"), its finish tells the caller the outcome.
 */
public class QcoinActivity extends Activity {

	/**
	 * This holds strong references from onCreate until onDestroy, so it includes activities that
	 * are finishing but not yet destroyed.
	 */
	private static final List<QcoinActivity> instances = new ArrayList<QcoinActivity>();
	private ActView actView;
	private boolean resultSent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instances.add(this);
		// The result is cleared before the page is built, so an earlier payment's "Y" cannot count
		// for this one.
		PayState.paySucceed = null;
		actView = new PayAct(this);
		actView.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		actView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		actView.onPause();
	}

	@Override
	protected void onDestroy() {
		actView.onDestroy();
		instances.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The page sees each key first, and only keys it does not handle reach the default
		// behaviour.
		return actView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		actView.onConfigurationChanged(newConfig);
	}

	@Override
	public void finish() {
		actView.onFinish();
		sendResult();
		super.finish();
	}

	/** Finishes every open wallet pay screen. */
	public static void exitAll() {
		// The loop runs over a copy, so the instance list may change while the activities finish.
		for (QcoinActivity activity : new ArrayList<QcoinActivity>(instances)) {
			activity.finish();
		}
	}

	/** The broadcast createOrderProcess's caller waits for: 1100 paid, 1200 not. */
	private void sendResult() {
		String caller = getIntent().getStringExtra("caller");
		// resultSent means that a second finish call reports nothing, and a screen started without
		// "caller" never reports.
		if (caller == null || resultSent) {
			return;
		}
		resultSent = true;
		Bundle result = new Bundle();
		// Only the exact value "Y" counts as paid. A null value, as left by onCreate, or any other
		// value gives 1200.
		result.putInt("create_order_state", "Y".equals(PayState.paySucceed) ? 1100 : 1200);
		result.putString("qcoin_trade_id", getIntent().getStringExtra("qcoin_trade_id"));
		QcoinUtil.sendResult(this, caller, result);
	}
}
