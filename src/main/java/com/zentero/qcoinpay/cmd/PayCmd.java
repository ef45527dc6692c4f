/*
 * Builds pay requests that carry the entered pay password and a full-screen flag, signed with the
 * order's token and key through CommonUtil.signedPost. The constructor wraps the caller's
 * callback. A successful answer first marks the order paid in the shared PayState, which the pay
 * screen reads back. Every answer, success or not, then reaches the caller's callback unchanged.
 */
package com.zentero.qcoinpay.cmd;

import android.content.Context;

import com.zentero.framework.net.http.HttpHelper;
import com.zentero.qcoinpay.common.ServerUrls;
import com.zentero.qcoinpay.state.PayState;
import com.zentero.qcoinpay.utils.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Pays the order with the pay password; a "0000" answer marks the order paid (PayState). */
public class PayCmd {

	private final Context context;
	private final HttpHelper.Callback callback;

	public PayCmd(Context context, final HttpHelper.Callback callback) {
		this.context = context;
		this.callback = new HttpHelper.Callback() {
			@Override
			public void onResult(int stateCode, JSONObject json) {
				// Only transport state 1 with a non-null body whose result_code is "0000" counts
				// as paid; any other answer leaves paySucceed as it was.
				if (1 == stateCode && json != null && "0000".equals(json.optString("result_code"))) {
					PayState.paySucceed = "Y";
				}
				callback.onResult(stateCode, json);
			}
		};
	}

	public HttpHelper.Request pay(String password, String token, String secKey) {
		return request(password, "0", token, secKey);
	}

	public HttpHelper.Request payFullScreen(String password, String token, String secKey) {
		return request(password, "1", token, secKey);
	}

	/**
	 * pay and payFullScreen differ only in this value: full_screen is "0" or "1".
	 */
	private HttpHelper.Request request(String password, String fullScreen, String token, String secKey) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("pay_pwd", password);
		params.put("full_screen", fullScreen);
		return CommonUtil.signedPost(context, ServerUrls.PAY, params, token, secKey, callback);
	}
}
