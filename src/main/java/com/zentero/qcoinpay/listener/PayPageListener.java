/*
 * Callbacks from the pay pages to their controller: the pages report button clicks with the values
 * the user entered and ask the controller to open, close or stack windows.
 */
package com.zentero.qcoinpay.listener;

import android.view.View;

/** What the pay pages ask of their controller. */
public interface PayPageListener {

	/**
	 * ResetPwdPayPage passes its own class name and 200 here when it closes.
	 */
	void goBack(String pageName, int stateCode);

	void clickSetMobilePwd(String appId, String appKey, String uin, boolean isFullScreen);

	/** password: the pay password the user entered. */
	void clickBuy(View buy, String payType, String userId, String password, String userName,
			boolean isFullScreen);

	/**
	 * QcoinView uses this form to set a first password. The six-argument form below is used for a
	 * reset, with "Y", the bound phone and the order amount.
	 */
	void showNewWindow(String mode, String payType, View buy);

	void showNewWindow(String mode, String payType, String isReset, String bindPhone,
			String price, View buy);

	void clickResetPwd(String userId, String password);

	void clickResetPwd(String userId, String password, String smsCode);

	void clickRequestSMSCode(String payType, String maskPhone);

	void clickSetPwd(String userId, String password, String question, String answer);

	void showExitPop();
}
