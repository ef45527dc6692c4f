package com.qihoo.gamecenter.sdk.suspend.data;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.LoginState;

/** The float window's view of the logged-in user (LoginState). */
public class AccountManager {

	private static final AccountManager instance = new AccountManager();

	public static AccountManager getInstance(Context context) {
		LoginState.init(context);
		return instance;
	}

	/** The qid; empty when nobody is logged in. */
	public String getUserId() {
		return LoginState.getUserId();
	}
}
