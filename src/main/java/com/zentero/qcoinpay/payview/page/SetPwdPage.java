/*
 * Builds the set-pay-password sub-page from a password field, a spinner of the security questions
 * in SetPayPwdCmd.QUESTIONS, an answer field, and confirm and back buttons. Confirm passes the
 * listener's clickSetPwd the current PayState.userId along with the values entered at the time of
 * the click. The back button and close() both call the listener's goBack with this class's name.
 */
package com.zentero.qcoinpay.payview.page;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.cmd.SetPayPwdCmd;
import com.zentero.qcoinpay.listener.PayPageListener;
import com.zentero.qcoinpay.state.PayState;

/** Sub-page: set the pay password with a security question. */
public class SetPwdPage {

	private final LinearLayout view;
	private final PayPageListener listener;

	public SetPwdPage(QcoinActivity activity, String payType, final PayPageListener listener) {
		this.listener = listener;
		view = PayMainPage.page(activity, "设置支付密码");
		final EditText password = PayMainPage.input(activity, "请输入6位数字支付密码", true);
		final Spinner question = new Spinner(activity);
		question.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, SetPayPwdCmd.QUESTIONS));
		final EditText answer = PayMainPage.input(activity, "请输入密保问题答案", false);
		view.addView(password);
		view.addView(question);
		view.addView(answer);
		view.addView(PayMainPage.button(activity, "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The question is sent as a 1-based number, so the spinner's first item (position
				// 0) goes out as "1". All fields are read only when confirm is tapped, so the
				// latest entries are the ones sent.
				listener.clickSetPwd(PayState.userId, password.getText().toString(),
						String.valueOf(question.getSelectedItemPosition() + 1), answer.getText().toString());
			}
		}));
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

	public void close() {
		// The back button calls this too, so both exits pass the same class name and 200 to
		// goBack.
		listener.goBack(SetPwdPage.class.getName(), 200);
	}
}
