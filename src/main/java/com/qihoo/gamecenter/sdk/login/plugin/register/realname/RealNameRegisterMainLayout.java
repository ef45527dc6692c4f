/*
 * Hosts a real-name form that stays hidden until the server answers, and turns that answer into
 * closing the activity, a toast or revealing the form. A submit from the form hides the keyboard,
 * shows a progress overlay, sends name and ID number, then parses the JSON "ret" object. State is
 * shared across the callbacks: the check flag set by the listener is read when submitting and when
 * handling the result. The dismissable flag, the overlay and the switch flag from the response
 * together decide what the back key does.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.EventNotifier;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.CodeNotifier;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.net.request.HttpRequester;
import com.qihoo.net.core.callback.HttpResponse;
import com.qihoo.net.core.callback.ResponseCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameRegisterMainLayout extends FrameLayout {

	public interface CloseListener {
		void onClose();
	}

	public interface OperationListener {
		void onOperation(String name, String idNumber, boolean isCheckRegisterSwitcher);
	}

	private String TAG = "RealNameRegisterMainLayout";
	private Activity activity;
	private RealNameRegisterView registerView;
	private Intent intent;
	/**
	 * False while an overlay that must not be cancelled is shown; dismissProgress(true) then
	 * reports the back press as handled without removing anything.
	 */
	private boolean dismissable = true;
	private boolean realNameSwitchOn = false;
	private boolean isCheckRegisterSwitcher = false;
	private ProgressView progressView;
	/**
	 * Cleared when the "smrzCode_" extra is 3; a cleared flag makes the back key do nothing.
	 */
	private AtomicBoolean skippable = new AtomicBoolean(true);

	public RealNameRegisterMainLayout(final Context context, final Intent intent) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.intent = intent;

		initView();
	}

	private void initView() {
		// With no extras, getInt throws NullPointerException, which is caught, so loginCode stays
		// -1 and the layout stays skippable.
		Bundle bundle = intent.getExtras();
		int loginCode = -1;
		try {
			loginCode = bundle.getInt("smrzCode_");
			if (loginCode == 3) {
				skippable.set(false);
			}
		} catch (Exception e) {
			Logger.debug(TAG, "实名认证code获取失败");
		}

		// The view reads skippable only here, so later changes to the flag do not reach it.
		registerView = new RealNameRegisterView(activity, skippable.get());
		registerView.setOperationListener(operationListener);
		registerView.setCloseListener(closeListener);
		registerView.setVisibility(View.GONE);
		addView(registerView);
	}
	
	private CloseListener closeListener = new CloseListener() {
		@Override
		public void onClose() {
			if (activity != null) {
				activity.finish();
			}
		}
	};

	private OperationListener operationListener = new OperationListener() {

		@Override
		public void onOperation(String name, String idNumber, boolean isCheckRegisterSwitcher) {
			// Stored on the outer instance because submitRealName and handleResult read the field,
			// not this parameter.
			RealNameRegisterMainLayout.this.isCheckRegisterSwitcher = isCheckRegisterSwitcher;

			// Failures are ignored here, for example when no view has focus.
			try {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
			}

			boolean isWifi = LoginChecker.isWifi(activity);
			DebugFlags.debug(TAG, "real name register is wifi? " + isWifi);

			// Wifi only changes the tip text: a check request never gets the dimmed background,
			// and a real submit always does.
			if (!isWifi) {
				if (isCheckRegisterSwitcher) {
					showProgress("    正在请求实名认证...    ", false, false);
				} else {
					showProgress("    正在实名认证...    ", false, true);
				}
			} else {
				if (isCheckRegisterSwitcher) {
					showProgress("    启动实名认证中，请稍等...    ", false, false);
				} else {
					showProgress("    正在实名认证...    ", false, true);
				}
			}

			submitRealName(name, idNumber);

		}

	};

	private void submitRealName(final String name, final String idNumber) {

		// In check mode a fixed qid is sent instead of the user id from the intent.
		String qid = isCheckRegisterSwitcher ? "1000" : intent.getStringExtra("qihoo_user_id");

		StringBuilder params = new StringBuilder();

		// The name is URL-encoded with the platform default charset, and the ID number is appended
		// unencoded.
		params.append("qid=" + qid) //
				.append("&name=" + URLEncoder.encode(name)) //
				.append("&id=" + idNumber);

		String url = "https://pay.example/internal/authentication_v2.json?";
		HttpRequester.request(url, null, params, new ResponseCallback() {
			@Override
			public void onResponse(HttpResponse result) {
				// A non-forced dismiss always removes the overlay, and dismissable is reset so the
				// back key works again.
				dismissProgress(false);
				dismissable = true;
				String responseStr = null;
				if (result != null) {
					responseStr = result.body;
					Logger.debug("654okhttp", "OKhttp 实名制数据上报 SUCCESS（母体）【" + result.body + "】");
				}
				handleResponse(responseStr);
			}
		});
	}

	private void handleResponse(String response) {

		// An empty or unparseable response closes the activity without setting a result.
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject data = new JSONObject(response);
				handleResult(data);
			} catch (JSONException e) {
				ErrorLog.log(TAG, "post real name reg error!", e);
				activity.finish();
			}
		} else {
			activity.finish();
		}
	}

	private void handleResult(JSONObject data) {

		if (data == null) {
			return;
		}

		try {

			// A missing "ret" gives null, so the next getString throws; the outer catch then
			// finishes the activity.
			JSONObject retObj = data.optJSONObject("ret");

			String switcher = retObj.getString("switch");// 1开启
			// Only the exact string "1" turns the switch on.
			realNameSwitchOn = switcher.equals("1") ? true : false;

			DebugFlags.debug(TAG, "ret data = " + retObj);

			String msg = retObj.getString("msg");

			DebugFlags.debug(TAG, "real name register switcher = " + realNameSwitchOn + ",isCheckRegisternSwitcher = "
					+ isCheckRegisterSwitcher);

			// Check mode: an external caller always gets the form, while an internal call shows it
			// only when "prompt" is "1" and otherwise finishes with a result.
			if (isCheckRegisterSwitcher) {
				boolean isInternalCall = intent.getBooleanExtra("is_internal_invoke", false);
				DebugFlags.debug(TAG, "setResult, isInternalInvoke = " + isInternalCall);
				if (!isInternalCall) {
					registerView.setVisibility(View.VISIBLE);
				} else {
					String prompt = retObj.getString("prompt"); // 1 弹注册页
					if (prompt != null && prompt.equals("1")) {
						registerView.setVisibility(View.VISIBLE);
					} else {
						finishWithResult();
					}
				}

			} else {

				int code = -1;
				// A non-numeric "code" throws NumberFormatException, which is caught below and
				// closes the activity.
				String codeStr = retObj.getString("code");
				if (!TextUtils.isEmpty(codeStr)) {
					code = Integer.parseInt(codeStr);
				}

				int smrzCode = -1;
				int codeStyle = -1;
				// Missing extras leave both values at -1, so no style branch runs, though success
				// is still reported.
				Bundle bundle = intent.getExtras();
				try {
					codeStyle = bundle.getInt("smrzCode_style");
					smrzCode = bundle.getInt("smrzCode_");
				} catch (Exception e) {
					Logger.debug(TAG, "实名认证codestyle获取失败");
				}

				final int QIHOO_USER_SMRZ_SUCCESS = 999;
				// Example: code 999, style 1 and smrzCode 2 call notifyCode(activity, 31, "2"),
				// then send the token event, show a toast and finish with result 103.
				if (code == QIHOO_USER_SMRZ_SUCCESS) {
					if (codeStyle == 0) {
						CodeNotifier.notifyCode(activity, 21, String.valueOf(smrzCode));
					} else if (codeStyle == 1) {
						CodeNotifier.notifyCode(activity, 31, String.valueOf(smrzCode));

					} else if (codeStyle == 2) {
						// 打点上报
						HashMap<String, String> properties = new HashMap<String, String>();
						properties.put("smzcode", String.valueOf(smrzCode));
						properties.put("code_explain", "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证");
						EventReporter.report(activity, "360sdk_smzpayplugin_commit_sucess", properties);
					}

					EventNotifier.sendEvent(activity, 2, TokenHolder.getToken());
					
					ToastHelper.show(activity, "实名认证成功");
					finishWithResult();
				} else {
					// On failure with the switch on, the activity stays open with the server
					// message so the user can retry; with the switch off it just finishes.
					if (realNameSwitchOn) {
						ToastHelper.showWithGravity(activity, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
					} else {
						finishWithResult();
					}
				}

			}

		} catch (Exception e) {
			DebugFlags.error(TAG, e.getMessage(), e);
			activity.finish();
		}

	}

	private void finishWithResult() {
		// Returns the launching intent unchanged under result code 103.
		activity.setResult(103, intent);
		activity.finish();
	}

	public void showProgress(String viewTips, boolean touchCancel, boolean withBackground) {

		// The touchCancel argument decides whether a forced dismiss, as from the back key, may
		// remove this overlay.
		dismissable = touchCancel;
		progressView = new ProgressView(activity);
		if (withBackground) {
			// Semi-transparent dark grey that dims the form behind the loading tip.
			progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		}
		progressView.setViewTips(viewTips);
		progressView.startLoading();
		addView(progressView);

	}

	/* 
	* @return true:消费对返回键的监听，false:不消费对返回键的监听，由activity具体实现
	*/
	public boolean onBackPressed() {

		// 不可跳过
		if (!skippable.get()) {
			// The back key is consumed and the activity stays open.
			return true;
		}

		// The back key first removes a cancelable overlay; a non-cancelable one also consumes the
		// back press.
		if (dismissProgress(true)) {
			return true;
		}
		// With the switch off, including before any response has arrived, back finishes with
		// result 103; with it on, false lets the activity handle back itself.
		if (!realNameSwitchOn) {
			finishWithResult();

		} else {
			return false;
		}

		return true;
	}

	public boolean dismissProgress(boolean force) {

		// A forced call on a non-dismissable overlay returns true without touching it, which marks
		// the back key as handled.
		if (force) {
			if (!dismissable) {
				return true;
			}
		}

		if (progressView != null) {
			progressView.stopLoading();
			removeView(progressView);
			progressView = null;
			return true;
		}
		return false;
	}

}
