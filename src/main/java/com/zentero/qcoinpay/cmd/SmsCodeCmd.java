/*
 * Posts a signed request that asks the server for an SMS code, sending the masked phone and the
 * code's purpose.
 */
package com.zentero.qcoinpay.cmd;

import android.content.Context;

import com.zentero.framework.net.http.HttpHelper;
import com.zentero.qcoinpay.common.ServerUrls;
import com.zentero.qcoinpay.utils.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** Asks the server to send an SMS code to the account's bound phone. */
public class SmsCodeCmd {

	/**
	 * The constant's name() is sent as sms_type, so renaming a constant changes the value the
	 * server receives.
	 */
	public enum SmsType {
		reset_qcoin_paypwd
	}

	private final Context context;
	private final HttpHelper.Callback callback;

	public SmsCodeCmd(Context context, HttpHelper.Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	public HttpHelper.Request requestCode(String maskPhone, SmsType type, String token, String secKey) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("mobile", maskPhone);
		params.put("sms_type", type.name());
		return CommonUtil.signedPost(context, ServerUrls.SMS_CODE, params, token, secKey, callback);
	}
}
