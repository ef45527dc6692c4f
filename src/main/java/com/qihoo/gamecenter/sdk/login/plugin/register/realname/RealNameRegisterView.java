/*
 * Builds a vertical white form with a title, name and ID fields, a submit button and, when
 * skippable, a close button. Submit sends the trimmed field texts through the operation listener
 * with false. A posted runnable sends empty fields with true. Both listeners are set after
 * construction, and each callback does nothing while its listener is null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;

/**
 * The real-name form: name and ID number, submit, and close when the user may skip. Once shown it
 * asks its listener for the server's switch check by itself (onOperation with empty fields and
 * true); the main layout shows the form after that answer.
 */
public class RealNameRegisterView extends LinearLayout {

	private RealNameRegisterMainLayout.OperationListener operationListener;
	private RealNameRegisterMainLayout.CloseListener closeListener;
	private final EditText nameEdit;
	private final EditText idEdit;

	public RealNameRegisterView(Activity activity, boolean skippable) {
		super(activity);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		int pad = LoginChecker.dipToPx(activity, 16);
		setPadding(pad, pad, pad, pad);

		TextView title = new TextView(activity);
		title.setText("实名认证");
		title.setTextSize(18);
		title.setTextColor(Color.BLACK);
		addView(title);

		nameEdit = addField(activity, "请输入真实姓名");
		idEdit = addField(activity, "请输入身份证号码");

		Button submit = new Button(activity);
		submit.setText("提交");
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (operationListener != null) {
					// Trimming means whitespace-only input arrives as empty strings; the false
					// flag tells a real submit apart from the automatic switch check.
					operationListener.onOperation(nameEdit.getText().toString().trim(),
							idEdit.getText().toString().trim(), false);
				}
			}
		});
		addView(submit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// When skippable is false no close button exists, so closeListener is never called.
		if (skippable) {
			Button close = new Button(activity);
			close.setText("关闭");
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (closeListener != null) {
						closeListener.onClose();
					}
				}
			});
			addView(close, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// runs once the view is attached: the switch check
		post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the posted runnable runs, not at construction, so one
				// set right after the constructor is used; if it is still null then, the check is
				// skipped.
				if (operationListener != null) {
					operationListener.onOperation("", "", true);
				}
			}
		});
	}

	/**
	 * Adds a single-line, full-width field with the given hint to this layout and returns it so
	 * the constructor can keep a reference.
	 */
	private EditText addField(Activity activity, String hint) {
		EditText edit = new EditText(activity);
		edit.setHint(hint);
		edit.setSingleLine(true);
		addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return edit;
	}

	public void setOperationListener(RealNameRegisterMainLayout.OperationListener listener) {
		this.operationListener = listener;
	}

	public void setCloseListener(RealNameRegisterMainLayout.CloseListener listener) {
		this.closeListener = listener;
	}
}
