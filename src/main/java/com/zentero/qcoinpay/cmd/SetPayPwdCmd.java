/*
 * Posts a signed request that sets the user's pay password together with the chosen security
 * question's id and the user's answer.
 */
package com.zentero.qcoinpay.cmd;

import android.content.Context;

import com.zentero.framework.net.http.HttpHelper;
import com.zentero.qcoinpay.common.ServerUrls;
import com.zentero.qcoinpay.utils.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/** Sets the pay password with a security question. */
public class SetPayPwdCmd {

	/** The security questions; a question's id is its index + 1. */
	public static final String[] QUESTIONS = {"您母亲的姓名是？", "您父亲的姓名是？", "您的出生地是？",
			"您就读的小学名称是？", "您最喜欢的颜色是？"};

	private final Context context;
	private final HttpHelper.Callback callback;

	public SetPayPwdCmd(Context context, HttpHelper.Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * questionId is sent exactly as passed, so the caller does the index + 1 step; for QUESTIONS
	 * index 2 the value must be "3".
	 */
	public HttpHelper.Request setPayPwd(String userId, String password, String questionId,
			String answer, String token, String secKey) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("user_id", userId);
		params.put("pay_pwd", password);
		params.put("question_id", questionId);
		params.put("answer", answer);
		return CommonUtil.signedPost(context, ServerUrls.SET_PAY_PWD, params, token, secKey, callback);
	}
}
