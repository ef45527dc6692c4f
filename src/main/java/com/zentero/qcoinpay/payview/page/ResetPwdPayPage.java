/*
 * Builds a sub-page that takes a new six-digit pay password and, when the order has a bound phone,
 * an SMS code with a button to request it. Submitting reports these entries to the
 * PayPageListener. The controller drives the page back through restoreState, the SMS methods and
 * fillSmsCode, and the back button asks the listener to close the page.
 */
package com.zentero.qcoinpay.payview.page;

import android.content.res.Configuration;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.listener.PayPageListener;
import com.zentero.qcoinpay.state.PayState;

/** Sub-page: reset the pay password (with an SMS code when a phone is bound), then pay. */
public class ResetPwdPayPage {

	private final LinearLayout view;
	private final PayPageListener listener;
	private final EditText password;
	private final EditText smsCode;
	private final Button sendCode;
	private final Button submit;

	public ResetPwdPayPage(QcoinActivity activity, final String payType, String isReset,
			final String bindPhone, String price, final PayPageListener listener) {
		this.listener = listener;
		// A non-empty bound phone turns on the SMS row and selects the three-argument reset call.
		final boolean withSms = !TextUtils.isEmpty(bindPhone);
		view = PayMainPage.page(activity, "Y".equals(isReset) ? "重置支付密码" : "设置支付密码");
		password = PayMainPage.input(activity, "请输入新的6位数字支付密码", true);
		smsCode = PayMainPage.input(activity, "请输入短信验证码", true);
		sendCode = PayMainPage.button(activity, "获取验证码", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.clickRequestSMSCode(payType, bindPhone);
			}
		});
		submit = PayMainPage.button(activity, "重置并支付 " + price + "元", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled against a second submit; restoreState enables it again.
				submit.setEnabled(false);
				if (withSms) {
					// The user id comes from PayState, which PayMainPage.setOrder fills.
					listener.clickResetPwd(PayState.userId, getPayPassword(), smsCode.getText().toString());
				} else {
					listener.clickResetPwd(PayState.userId, getPayPassword());
				}
			}
		});
		view.addView(password);
		// Without a bound phone, smsCode and sendCode are created but never added, so the SMS
		// methods change only views that are not shown.
		if (withSms) {
			view.addView(PayMainPage.text(activity, "验证码将发送至 " + bindPhone, 14));
			view.addView(smsCode);
			view.addView(sendCode);
		}
		view.addView(submit);
		view.addView(PayMainPage.button(activity, "返回", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		}));
	}

	public View getView() {
		return view;
	}

	public String getPayPassword() {
		return password.getText().toString();
	}

	public void restoreState() {
		submit.setEnabled(true);
	}

	public void onSmsCodeRequesting() {
		sendCode.setEnabled(false);
	}

	public void onSmsCodeRequestFailed() {
		sendCode.setEnabled(true);
	}

	public void onSmsCodeSent() {
		sendCode.setText("重新获取验证码");
		sendCode.setEnabled(true);
	}

	/**
	 * A length of 0 or less keeps the current filters. A positive length replaces every filter on
	 * the field; for example, 6 caps the code at six characters.
	 */
	public void setSmsCodeLength(int length) {
		if (length > 0) {
			smsCode.setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
		}
	}

	public void fillSmsCode(String code) {
		smsCode.setText(code);
	}

	public void close() {
		// Passes this page's class name with state 200 so the controller knows which page is
		// closing.
		listener.goBack(ResetPwdPayPage.class.getName(), 200);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		view.requestLayout();
	}
}
