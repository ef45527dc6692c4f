/*
 * Posts a signed pay-password reset for a user, and always sends sms_code, which is empty when the
 * reset is made without a code.
 */
package com.zentero.qcoinpay.cmd;

import android.content.Context;

import com.zentero.framework.net.http.HttpHelper;
import com.zentero.qcoinpay.common.ServerUrls;
import com.zentero.qcoinpay.utils.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** Resets the pay password, with the SMS code when the account has a bound phone. */
public class ResetPwdCmd {

	private final Context context;
	private final HttpHelper.Callback callback;

	public ResetPwdCmd(Context context, HttpHelper.Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * The parameter order differs from resetWithSmsCode, with password before userId here, and an
	 * empty SMS code is sent.
	 */
	public HttpHelper.Request reset(String password, String userId, String token, String secKey) {
		return resetWithSmsCode(userId, password, "", token, secKey);
	}

	public HttpHelper.Request resetWithSmsCode(String userId, String password, String smsCode,
			String token, String secKey) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_id", userId);
		params.put("pay_pwd", password);
		params.put("sms_code", smsCode);
		return CommonUtil.signedPost(context, ServerUrls.RESET_PAY_PWD, params, token, secKey, callback);
	}
}
