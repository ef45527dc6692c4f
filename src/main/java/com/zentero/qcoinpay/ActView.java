package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

/** A page controller that QcoinActivity hosts and hands its lifecycle to. */
public interface ActView {

	void onCreate(Bundle savedInstanceState);

	void onDestroy();

	void onFinish();

	void onPause();

	void onResume();

	boolean onKeyDown(int keyCode, KeyEvent event);

	void onConfigurationChanged(Configuration newConfig);

	ViewGroup getRootViewGroup();
}
