/*
 * Runs one payment screen inside a QcoinActivity. onCreate reads token and seckey from the
 * launching intent, builds the main page and posts a signed order-info request; the reply's record
 * is signature-checked with secKey before the order is shown with MOBILE_QCOIN selected.
 * PayPageListener clicks then start pay, set-password, reset-password and SMS-code commands, and
 * each reply is handled by an HttpHelper.Callback that branches on stateCode 1 to 5 and then on
 * the JSON result_code. The callbacks share createOrderInfo, mOrderModel, the page references and
 * two broadcast receivers, so onCreate must run before any click handler. Side tasks store one
 * signal reading in preferences and restart the location lookup.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;
import com.zentero.framework.net.http.HttpHelper;
import com.zentero.framework.pref.PrefUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.Config;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.cmd.PayCmd;
import com.zentero.qcoinpay.cmd.ResetPwdCmd;
import com.zentero.qcoinpay.cmd.SetPayPwdCmd;
import com.zentero.qcoinpay.cmd.SmsCodeCmd;
import com.zentero.qcoinpay.common.ServerUrls;
import com.zentero.qcoinpay.common.StringTable;
import com.zentero.qcoinpay.json.models.CreateOrderInfo;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.listener.PayPageListener;
import com.zentero.qcoinpay.payview.customview.CustomDialog;
import com.zentero.qcoinpay.payview.page.PayMainPage;
import com.zentero.qcoinpay.payview.page.ResetPwdPayPage;
import com.zentero.qcoinpay.payview.page.SetPwdPage;
import com.zentero.qcoinpay.state.PayState;
import com.zentero.qcoinpay.utils.CommonUtil;
import com.zentero.qcoinpay.utils.LocationHelper;
import com.zentero.qcoinpay.utils.ResourceUtil;
import com.zentero.qcoinpay.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the host activity's lifecycle calls through ActView and the page clicks through
 * PayPageListener; the only view it builds directly is mPayMainPage's root.
 */
public class PayAct implements ActView, PayPageListener {

	private static final String TAG = PayAct.class.getSimpleName();
	/**
	 * Host activity, used as the Context for every command, toast, dialog and receiver
	 * registration in this class.
	 */
	private QcoinActivity mContainer;
	/**
	 * Built in onCreate from the intent extras; every request sends its token and secKey, and
	 * secKey is also the suffix hashed in vertifyGetOrderSign.
	 */
	private CreateOrderInfo createOrderInfo;
	private Intent mIntent;
	private PayMainPage mPayMainPage;
	private SetPwdPage passWordPage;
	private ResetPwdPayPage mPassWordResetPayPage;
	private CustomDialog exitDialog;
	private CustomDialog errorDialog;

	/**
	 * Set from record.mer_trade_code when a pay reply returns 0000, then handed to showResultPage.
	 */
	private String mOderNum;
	private LocationHelper mLocationHelper;
	/**
	 * Removed by stopListenTelSignal after the first signal callback; telephonyManager is set to
	 * null there, so later stop calls do nothing.
	 */
	SignalStrengthListener phoneStateListener;
	TelephonyManager telephonyManager;
	/**
	 * Null until an order reply parses; the set-password callback and SetResultReceiver later
	 * change it and push it back into qcoinView.
	 */
	private OrderModel mOrderModel;
	/**
	 * Network failures (stateCode 2, 3, 4, 5) each open a dialog that exits on confirm, because
	 * the one-argument showErrorDialog passes true; stateCode 1 means a response arrived.
	 */
	private HttpHelper.Callback getOrderCallback = new HttpHelper.Callback() {
		@Override
		public void onResult(int stateCode, JSONObject json) {
			if (json != null) {
				LogUtil.debug(TAG, "============================================= callback = "+ json.toString());
			}
			mPayMainPage.hideLoading();
			if (2 == stateCode) {
				showErrorDialog(StringTable.get(StringTable.Key.net_io));
			} else if (3 == stateCode) {
				showErrorDialog(StringTable.get(StringTable.Key.net_timeout));
			} else if (5 == stateCode) {
				showErrorDialog(StringTable.get(StringTable.Key.net_ex));
			} else if (4 == stateCode) {
				showErrorDialog(StringTable.get(StringTable.Key.net_nullpointer));
			} else if (1 == stateCode) {// 建立连接成功

				// Receives every record entry as a string, including sign, so the signature is
				// checked over exactly the fields the server sent.
				HashMap orderParams = new HashMap();
				String resultMsg = null;
				OrderModel order = null;
				if (json != null) {
					LogUtil.debug(TAG, "getOrderCallback " + json.toString());
					String resultCode = null;
					try {
						resultCode = json.getString("result_code");
						resultMsg = json.getString("result_msg");
					} catch (JSONException e) {
						LogUtil.error(TAG, "JSONException", e);
					}
					// Any code other than "0000", or a missing code, leaves order null and goes to
					// the failure dialog below.
					if (resultCode != null && "0000".equals(resultCode)) {// 解析成功
						try {
							OrderModel parsedOrder = new OrderModel();
							JSONObject recordJson = json.getJSONObject("record");
							LogUtil.debug("OrderModel", recordJson.toString());
							// Each key is copied both into the map used for the signature and into
							// the model shown on the page.
							for (Iterator keys = recordJson.keys(); keys.hasNext();) {
								String key = (String) keys.next();
								String value = recordJson.getString(key);

								orderParams.put(key, value);
								parsedOrder.put(key, value);
							}
							// Assigned only after the whole record is copied; a JSONException part
							// way through skips this, so order stays null and the failure dialog
							// is shown.
							mOrderModel = parsedOrder;
							order = parsedOrder;

						} catch (JSONException e) {
							LogUtil.error(TAG, "JSONException", e);
						}
					}
				}
				if (order == null) {// 订单解析失败
					// Uses the generic pay_fail text unless the server sent a non-empty
					// result_msg.
					String error = StringTable.get(StringTable.Key.pay_fail);
					if ((null != resultMsg) && (!"".equals(resultMsg))) {
						error = resultMsg;
					}
					showErrorDialog(error);
				} else {
					// The order is shown only when the server's sign matches the local MD5; a
					// mismatch ends in a dialog that exits.
					if (!vertifyGetOrderSign(orderParams)) {// 请求订单返回后验证返回信息的sign是否合法，不合法则提示验签错误
						showErrorDialog(StringTable.get(StringTable.Key.dialog_vertify_failed));
					} else {
						// 支持MOBILE_QCOIN支付
						if (ifSupportQcoin(order.payTypes)) {
							// The order must be set on the page before MOBILE_QCOIN is selected on
							// its pay type panel.
							mPayMainPage.setOrder(order);
							mPayMainPage.payTypePanel.selectPayType("MOBILE_QCOIN");
						} else {
							showErrorDialog(StringTable.get(StringTable.Key.error_nosupport));
						}
					}
				}

			}
		}

	};

	/**
	 * Substring test on the comma-free or comma-joined pay type list; for example
	 * "CARD,MOBILE_QCOIN" returns true, while null or an empty string returns false.
	 */
	private boolean ifSupportQcoin(String payList) {

		if (!TextUtils.isEmpty(payList) && payList.contains("MOBILE_QCOIN")) {

			return true;
		}

		return false;
	}

	/**
	 * Sorts the entries by key, joins every entry except sign as key=value pairs separated by &,
	 * appends secKey, hashes the result with MD5 and compares it to the received sign. Example:
	 * {b=2, a=1, sign=S} builds "a=1&b=2" followed by secKey, and returns true only when its MD5
	 * equals S.
	 */
	private boolean vertifyGetOrderSign(HashMap maps) {
		List keys = new ArrayList(maps.entrySet());
		Collections.sort(keys, new Comparator() {

			public int compare(Object first, Object second) {
				String key1 = ((Map.Entry) first).getKey().toString();
				String key2 = ((Map.Entry) second).getKey().toString();
				return key1.compareTo(key2);
			}

		});
		StringBuilder sb = new StringBuilder();
		String sign = "";
		for (Object key : keys) {
			if ("sign".equals(((Map.Entry<String, String>) key).getKey())) {
				sign = ((Map.Entry<String, String>) key).getValue();
			} else {
				sb.append(((Map.Entry<String, String>) key).getKey());
				sb.append("=");
				sb.append(((Map.Entry<String, String>) key).getValue());
				sb.append("&");
			}

		}
		// Drops the & left after the last pair; if sign was the only entry, sb is empty and
		// nothing is removed.
		if (sb.toString().endsWith("&")) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append(createOrderInfo.secKey);
		String currSign = MD5.getMD5(sb.toString());
		LogUtil.debug(TAG, "sign=" + currSign + "order.sign=" + sign);
		// String.equals is case-sensitive, so the MD5 hex must match the server's in case as well
		// as value.
		if (!currSign.equals(sign)) {
			return false;
		}
		return true;
	}

	/**
	 * Registered by registSetMobilePwdResultReceiver for the action packageName + "pay_is_caller";
	 * it reads the result extras of the set-mobile-password flow.
	 */
	class SetResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int stateCode = 0;
			Bundle extras = intent.getExtras();
			// getInt returns 0 when set_state is missing, and 0 is ignored below.
			stateCode = extras.getInt("set_state");
			String pcErrorCode = extras.getString("pc_error_code");
			String ucErrorCode = extras.getString("uc_error_code");
			String errorMsg = extras.getString("error_msg");
			LogUtil.debug(TAG, "SetResultReceiver setState " + stateCode);
			LogUtil.debug(TAG, "SetResultReceiver pcErrorCode " + pcErrorCode);
			LogUtil.debug(TAG, "SetResultReceiver ucErrorCode " + ucErrorCode);
			LogUtil.debug(TAG, "SetResultReceiver errorMsg " + errorMsg);

			// A zero state is not handled and does not unregister, so the receiver stays in place
			// for a later broadcast.
			if ((0 != stateCode)) {

				// pcErrorCode "1008" opens the invalid-user dialog that exits on confirm; this
				// branch skips the unregister call at the end.
				if ("1008".equals(pcErrorCode)) {

					showErrorDialog(StringTable.get(StringTable.Key.invalid_user), true);

				} else {
					StringTable.Key toastKey;
					if ((0 == stateCode)) {
						toastKey = null;
					} else if (300 == stateCode) {
						toastKey = StringTable.Key.set_mobile_pwd_succ_toast;
						ToastUtil.show(mContainer, StringTable.get(toastKey));
						mOrderModel.setMobilePwdFlag("Y");
						mPayMainPage.payTypePanel.qcoinView.updateOrder(mOrderModel);
						if (mPayMainPage.payTypePanel.hasOtherPayTypes()) {
							LogUtil.debug("---", "normal");
							mPayMainPage.payTypePanel.qcoinView.setMode(1);
						} else {
							LogUtil.debug("---", "nomore");
							mPayMainPage.payTypePanel.qcoinView.setMode(4);
						}
					} else if (400 == stateCode) {
						toastKey = StringTable.Key.reset_mobile_pwd_succ_toast;
						ToastUtil.show(mContainer, StringTable.get(toastKey));
					} else if (500 == stateCode) {
						toastKey = StringTable.Key.set_mobile_pwd_fail_toast;
						ToastUtil.show(mContainer, StringTable.get(toastKey));
					} else if (600 == stateCode) {
						toastKey = StringTable.Key.reset_mobile_pwd_fail_toast;
						ToastUtil.show(mContainer, StringTable.get(toastKey));
					} else {
						toastKey = StringTable.Key.set_mobile_pwd_unknown_toast;
						ToastUtil.show(mContainer, StringTable.get(toastKey));
					}
					// Each handled non-zero result removes the receiver, so each registration
					// handles one result.
					unregistSetMobilePwdResultReceiver();
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		LogUtil.debug(TAG, "finalize");
	}

	/**
	 * Compared with the stateCode passed to goBack and passed to qcoinView.refresh in onResume.
	 */
	private static final int MODE_ONE = 200;

	private SetResultReceiver mReceiver;

	/**
	 * Platform action for incoming SMS; used as the receiver filter and checked again in
	 * MessageReceivedManager.onReceive.
	 */
	public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";

	private MessageReceivedManager mMessageReceivedManager;

	/**
	 * -1 until an SMS-code reply supplies smscodelen; passed to the reset page and to
	 * CommonUtil.SmsParser.extractCode.
	 */
	private int mMessageLength = -1;

	/**
	 * Set by clickSetPwd before the request runs; setPwdCallback reads it as a 1-based index into
	 * SetPayPwdCmd.QUESTIONS.
	 */
	private String curQuestion = null;

	/**
	 * True only while mMessageReceivedManager is registered; it keeps myRegitsterBroadcast and
	 * myUnRegisterBroadcast from doing their work twice.
	 */
	private boolean isSMSReceiverReg = false;

	/**
	 * Network failures only show a toast here, so the set-password page stays open for another
	 * try.
	 */
	private HttpHelper.Callback setPwdCallback = new HttpHelper.Callback() {

		@Override
		public void onResult(int stateCode, JSONObject json) {
			mPayMainPage.hideLoading();
			if (2 == stateCode) {
				ToastUtil.show(mContainer, StringTable.get(StringTable.Key.net_io));
			} else if (3 == stateCode) {
				ToastUtil.show(mContainer, StringTable.get(StringTable.Key.net_timeout));
			} else if (5 == stateCode) {
				ToastUtil.show(mContainer, StringTable.get(StringTable.Key.net_ex));
			} else if (4 == stateCode) {
				ToastUtil.show(mContainer, StringTable.get(StringTable.Key.net_nullpointer));

			} else if (1 == stateCode) {// 建立连接成功
				if (json != null) {
					try {
						String resultCode = json.getString("result_code");

						if (resultCode != null && "0000".equals(resultCode)) {
							ToastUtil.show(mContainer, StringTable.get(StringTable.Key.msg_setpwd_success));
							// The page is closed before the model is updated, so qcoinView shows
							// the new question straight away.
							passWordPage.close();

							// Integer.valueOf turns curQuestion into a 1-based index; for example
							// "2" selects QUESTIONS[1].
							mOrderModel.setQuestion(curQuestion,
									SetPayPwdCmd.QUESTIONS[Integer.valueOf(curQuestion) - 1]);
							mPayMainPage.payTypePanel.qcoinView.updateOrder(mOrderModel);
							// 支持多种支付方式
							if (mPayMainPage.payTypePanel.hasOtherPayTypes()) {
								LogUtil.debug("---", "normal");
								mPayMainPage.payTypePanel.qcoinView.setMode(0);
							} else {
								LogUtil.debug("---", "nomore");
								mPayMainPage.payTypePanel.qcoinView.setMode(4);
							}
						} else {// 解析失败

							// optString returns an empty string when err_show_type is absent, and
							// showErrorMsgByServer then uses "1", which is a toast.
							String errorShowType = json
									.optString("err_show_type");
							// getString throws when result_msg is missing, which sends control to
							// the catch block and its generic failure toast.
							String errorMsg = json.getString("result_msg");
							if (TextUtils.isEmpty(errorMsg)) {
								errorMsg = StringTable.get(StringTable.Key.msg_setpwd_failed);
							}
							showErrorMsgByServer(errorShowType, "1", errorMsg);
						}
					} catch (JSONException e) {
						ToastUtil.show(mContainer, StringTable.get(StringTable.Key.msg_setpwd_failed));
						LogUtil.error(TAG, "JSONException", e);
					}

				} else {
					ToastUtil.show(mContainer, StringTable.get(StringTable.Key.msg_setpwd_failed));
				}

				// 设置密码返回
			}
		}
	};

	/**
	 * On 0000 the loading overlay is not hidden; it stays up while PayAfterResetPwd pays with the
	 * new password, and that callback hides it.
	 */
	private HttpHelper.Callback resetPwdCallback = new HttpHelper.Callback() {

		@Override
		public void onResult(int stateCode, JSONObject json) {
			if (2 == stateCode) {
				mPayMainPage.hideLoading();
				ToastUtil.show(mContainer, StringTable.get(StringTable.Key.net_io));
			} else if (3 == stateCode) {
				mPayMainPage.hideLoading();
				ToastUtil.show(mContainer, StringTable.get(StringTable.Key.net_timeout));
			} else if (5 == stateCode) {
				mPayMainPage.hideLoading();
				ToastUtil.show(mContainer, StringTable.get(StringTable.Key.net_ex));
			} else if (4 == stateCode) {
				mPayMainPage.hideLoading();
				ToastUtil.show(mContainer, StringTable.get(StringTable.Key.net_nullpointer));
			} else if (1 == stateCode) {// 建立连接成功
				// The default message is replaced by the server's result_msg when it is non-empty.
				String strError = StringTable.get(StringTable.Key.msg_setpwd_failed);
				if (json != null) {
					LogUtil.debug(TAG, "setPwdCallback, json is :" + json.toString());
					String resultCode = null;
					String errorCode = null;
					String errorMsg = null;
					try {
						resultCode = json.getString("result_code");
						// All three reads share one try, so a missing result_msg after a valid
						// result_code still leaves resultCode set.
						errorCode = json.optString("err_show_type");
						errorMsg = json.getString("result_msg");
					} catch (JSONException e) {
						LogUtil.error(TAG, "JSONException", e);
					}
					if (!TextUtils.isEmpty(errorMsg)) {
						strError = errorMsg;
					}
					if (resultCode != null && "0000".equals(resultCode)) {
						LogUtil.debug(TAG, "setPwdCallback, start pay.");
						// 继续支付
						String payPassword = mPassWordResetPayPage.getPayPassword();
						PayAfterResetPwd(payPassword);

					} else if (resultCode != null && "600116".equals(resultCode)) {
						mPayMainPage.hideLoading();
						mPassWordResetPayPage.restoreState();
						showErrorMsgByServer(errorCode, "1", errorMsg);

					} else if (resultCode != null && "600124".equals(resultCode)) {
						mPayMainPage.hideLoading();
						mPassWordResetPayPage.restoreState();
						showErrorMsgByServer(errorCode, "3", errorMsg);

					} else {// 解析失败
						mPayMainPage.hideLoading();
						// Every failure path returns the reset page to its input state so the user
						// can try again.
						mPassWordResetPayPage.restoreState();
						showErrorMsgByServer(errorCode, "1", strError);
					}
				} else {
					mPayMainPage.hideLoading();
					mPassWordResetPayPage.restoreState();
					showErrorMsgByServer(null, "1", strError);
				}

			}
		}
	};
	/**
	 * All four network failure states take the same path: the request_sms_failed toast and, if the
	 * reset page is visible, its failed state.
	 */
	private HttpHelper.Callback smsCodeCallback = new HttpHelper.Callback() {

		@Override
		public void onResult(int stateCode, JSONObject json) {
			if (2 == stateCode) {
				PayAct.this.handleRequestSMSCodeError();
			} else if (3 == stateCode) {
				PayAct.this.handleRequestSMSCodeError();
			} else if (5 == stateCode) {
				PayAct.this.handleRequestSMSCodeError();
			} else if (4 == stateCode) {
				PayAct.this.handleRequestSMSCodeError();
			} else if (1 == stateCode) {// 建立连接成功
				// 请求验证码返回
				String strError = StringTable.get(StringTable.Key.request_sms_failed);
				if (json != null) {

					String resultCode = null;
					String errorMsg = null;
					String errorCode = null;
					try {
						resultCode = json.getString("result_code");
						errorCode = json.optString("err_show_type");

						errorMsg = json.getString("result_msg");
						// Read last in the try; if result_msg is missing, the exception skips this
						// line and mMessageLength keeps its earlier value.
						int messageLength = json.getInt("smscodelen");
						mMessageLength = messageLength;
						LogUtil.debug(TAG, "requestSMSCode, smscodelen is : "+ messageLength);
					} catch (JSONException e) {
						LogUtil.error(TAG, "JSONException", e);
					}
					LogUtil.debug(TAG, "requestSMSCode json is : " + json.toString());
					if (errorMsg != null && !errorMsg.equals("")) {
						strError = errorMsg;
					}
					if (resultCode != null && "0000".equals(resultCode)) {
						LogUtil.debug(TAG, "短信申请成功");
						handleRequestSMSCodeSuccess();
					} else {// 解析失败
						// A non-0000 reply shows the fixed failure toast and also the server
						// message, using its show type.
						PayAct.this.handleRequestSMSCodeError();
						showErrorMsgByServer(errorCode, "1", strError);
					}

				} else {
					PayAct.this.handleRequestSMSCodeError();
				}

			}
		}
	};

	/**
	 * The reset page is told only when its view is showing, so a closed page is not changed in the
	 * background.
	 */
	private void handleRequestSMSCodeError() {
		ToastUtil.show(mContainer, StringTable.get(StringTable.Key.request_sms_failed));
		if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView().isShown()) {
			mPassWordResetPayPage.onSmsCodeRequestFailed();
		}
	}

	/**
	 * Passes mMessageLength from the latest reply, which tells the page how long a code to expect.
	 */
	private void handleRequestSMSCodeSuccess() {

		ToastUtil.show(mContainer, StringTable.get(StringTable.Key.request_sms_success));
		if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView().isShown()){// 根据用户当前所在的页面设置相关按钮
			mPassWordResetPayPage.onSmsCodeSent();
			mPassWordResetPayPage.setSmsCodeLength(mMessageLength);
		}

	}

	/**
	 * Called from MessageReceivedManager for each code it extracts; the code is filled in only
	 * while the reset page is visible.
	 */
	private void handleSMSCodeAutoInput(String smsCode) {
		ToastUtil.show(mContainer, StringTable.get(StringTable.Key.sms_auto_input));
		if (mPassWordResetPayPage != null && mPassWordResetPayPage.getView().isShown()) {

			mPassWordResetPayPage.fillSmsCode(smsCode);
		}

	}

	/**
	 * Only stores the host; all other state is built in onCreate.
	 */
	public PayAct(QcoinActivity activity) {
		mContainer = activity;
	}

	/**
	 * Sub-pages are closed only for stateCode MODE_ONE (200). When the reset page closes, the SMS
	 * receiver is removed if the order has a bound phone, which mirrors showNewWindow registering
	 * it when bindPhone is non-empty.
	 */
	@Override
	public void goBack(final String pageName, int stateCode) {
		CommonUtil.hideSoftInput(mContainer);

		if (pageName.equals(SetPwdPage.class.getName())) {// 如果是设置密码页面返回

			if (stateCode == MODE_ONE) {
				mPayMainPage.closeSubPage();// 关闭设置密码页面
			}
		} else if (pageName.equals(ResetPwdPayPage.class.getName())) {// 如果是重置密码页面返回
			if (stateCode == MODE_ONE) {
				mPayMainPage.closeSubPage();// 关闭重置密码页面
				if(!TextUtils.isEmpty(mOrderModel.userBindPhone)){
                    	myUnRegisterBroadcast();
                    }
			}
		}

	}

	/**
	 * Keeps at most one receiver; if registration throws, mReceiver is reset to null so the next
	 * click tries again.
	 */
	private void registSetMobilePwdResultReceiver() {
		if (mReceiver == null) {
			try {

				IntentFilter intentFilter = new IntentFilter(mContainer
						.getPackageName()
						+ "pay_is_caller");
				mReceiver = new SetResultReceiver();
				QcoinUtil.registerResultReceiver(mContainer, mReceiver, intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
				mReceiver = null;

			}
		}
	}

	/**
	 * mReceiver is cleared only when unregisterReceiver succeeds; if it throws, the reference is
	 * kept.
	 */
	private void unregistSetMobilePwdResultReceiver() {
		if (mReceiver != null) {
			try {
				mContainer.unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The receiver is registered before the flow starts so its result broadcast is not missed;
	 * "pay_is_caller" matches the action suffix used in the filter.
	 */
	@Override
	public void clickSetMobilePwd(String appId, String appKey, String uin,
			boolean isFullScreen) {
		registSetMobilePwdResultReceiver();
		QcoinUtil.setMobilePwd(mContainer, appId, appKey, uin, isFullScreen,
				"pay_is_caller", "");
	}

	/**
	 * Only MOBILE_QCOIN starts a payment; any other pay type is ignored.
	 */
	@Override
	public void clickBuy(View buy_mode_qcoin,
			final String defaultPayType, String userId, String accountId,
			String userName, boolean isFullScreen) {
		if ("MOBILE_QCOIN".equals(defaultPayType)) {
			CommonUtil.hideSoftInput(mContainer);

			PayCmd payCmd = new PayCmd(mContainer,
					new HttpHelper.Callback() {

						@Override
						public void onResult(int stateCode, JSONObject json) {
							// 支付返回
							mPayMainPage.hideLoading();
							if (2 == stateCode) {
								showErrorDialog(StringTable.get(StringTable.Key.net_io));

							} else if (3 == stateCode) {
								showErrorDialog(StringTable.get(StringTable.Key.net_timeout));

							} else if (5 == stateCode) {
								showErrorDialog(StringTable.get(StringTable.Key.net_ex));

							} else if (4 == stateCode) {
								showErrorDialog(StringTable.get(StringTable.Key.net_nullpointer));

							} else if (1 == stateCode) {// 建立连接成功
								String resultCode = null;
								String tradeCode = null;
								String resultMsg = null;
								if (json != null) {
									LogUtil.debug(TAG, "clickBuy json is : "+ json.toString());
									try {
										resultCode = json.getString("result_code");
										resultMsg = json.getString("result_msg");
										JSONObject recordJson = json.getJSONObject("record");
										tradeCode = recordJson.getString("mer_trade_code");
									} catch (Exception e) {
										LogUtil.error(TAG, "Exception", e);
									}
								}
								String error = StringTable.get(StringTable.Key.pay_fail);

								if (null != resultMsg && !resultMsg.equals("")) {
									error = resultMsg;
								}
								if (null != resultCode) {

									if (resultCode.equals("0000")) {// 支付成功
										mOderNum = tradeCode;
										showResultPage(mOderNum);
									} else if (resultCode.equals("8805")) {
										try {
											mPayMainPage.payTypePanel.qcoinView.setPayEnabled(false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										showErrorDialog(error, false);

									} else {// 支付失败
										showErrorDialog(error);
									}
								} else {// 服务器未返回 结果码 的情况
									showErrorDialog(error);
								}
							}
						}
					});
			// The overlay is shown before the request starts; isFullScreen picks payFullScreen or
			// pay, and both use the same token and secKey.
			mPayMainPage.showLoading();
			(isFullScreen ? payCmd.payFullScreen(accountId, createOrderInfo.token, createOrderInfo.secKey)
					: payCmd.pay(accountId, createOrderInfo.token, createOrderInfo.secKey)).execute();
		}
	}

	/**
	 * A new SetPwdPage replaces passWordPage on every call; the buy button is re-enabled after the
	 * sub-page is shown.
	 */
	@Override
	public void showNewWindow(String mode, String payType, View buy) {
		if ("MOBILE_QCOIN".equals(mode)) {
			passWordPage = new SetPwdPage(mContainer,
					payType, this);
			passWordPage.getView().setLayoutParams(
					new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
			mPayMainPage.showSubPage(passWordPage.getView());
			buy.setEnabled(true);

		}
	}

	/**
	 * The reset page is created once and reused on later calls. The SMS receiver is registered
	 * only when a bound phone is known, since codes go to that phone.
	 */
	@Override
	public void showNewWindow(String mode, String payType, String isReset,
			String bindPhone, String price, View buy) {
		if ("MOBILE_QCOIN_RESET".equals(mode)) {
			if (mPassWordResetPayPage == null) {
				mPassWordResetPayPage = new ResetPwdPayPage(
						mContainer, payType, isReset, bindPhone, price,this);
				mPassWordResetPayPage.getView().setLayoutParams(
						new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.MATCH_PARENT));
			}
			mPayMainPage.showSubPage(mPassWordResetPayPage.getView());
			if (!TextUtils.isEmpty(bindPhone)) {
				LogUtil.debug(TAG, "showNewWindow user_bindphone is not empty.");
				this.myRegitsterBroadcast();
			}
			buy.setEnabled(true);
		}
	}

	/**
	 * Shares resetPwdCallback with the SMS variant below, so both lead to PayAfterResetPwd on
	 * success.
	 */
	@Override
	public void clickResetPwd(String userId, String password) {
		CommonUtil.hideSoftInput(mContainer);
		ResetPwdCmd resetPayPassword = new ResetPwdCmd(
				mContainer, resetPwdCallback);
		mPayMainPage.showLoading();
		resetPayPassword.reset(password, userId, createOrderInfo.token,
				createOrderInfo.secKey).execute();
	}

	@Override
	public void clickResetPwd(String userId, String password, String smsCode) {
		CommonUtil.hideSoftInput(mContainer);
		ResetPwdCmd resetPayPassword = new ResetPwdCmd(
				mContainer, resetPwdCallback);
		mPayMainPage.showLoading();
		// Argument order differs from reset above: userId comes before password here.
		resetPayPassword.resetWithSmsCode(userId, password, smsCode, createOrderInfo.token,
				createOrderInfo.secKey).execute();
	}

	/**
	 * Only MOBILE_QCOIN_RESET is handled. The page is put in its requesting state before the
	 * request is sent, and no loading overlay is shown.
	 */
	@Override
	public void clickRequestSMSCode(String payType, String maskPhone) {
		if ("MOBILE_QCOIN_RESET".equals(payType)) {
			if (mPassWordResetPayPage != null) {
				mPassWordResetPayPage.onSmsCodeRequesting();
			}
			SmsCodeCmd requestCmd = new SmsCodeCmd(
					mContainer, smsCodeCallback);
			requestCmd.requestCode(maskPhone,
					SmsCodeCmd.SmsType.reset_qcoin_paypwd, createOrderInfo.token,
					createOrderInfo.secKey).execute();

		}
	}

	@Override
	public void clickSetPwd(String userId, String password, String question,
			String answer) {
		CommonUtil.hideSoftInput(mContainer);
		SetPayPwdCmd setPaypasswordCmd = new SetPayPwdCmd(mContainer, setPwdCallback);
		mPayMainPage.showLoading();
		HttpHelper.Request newPostCmdHelper = setPaypasswordCmd.setPayPwd(userId, password, question,
				answer, createOrderInfo.token, createOrderInfo.secKey);
		// Stored before execute so that setPwdCallback can read the chosen question when the reply
		// arrives.
		curQuestion = question;
		newPostCmdHelper.execute();
	}

	/**
	 * Order matters: requestWindowFeature must run before setContentView, and mPayMainPage must
	 * exist before requestOrderInfo, which calls showLoading on it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mIntent = mContainer.getIntent();
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		String baseFolder = mIntent.getExtras().getString(
				"basefolder_load");
		if(!TextUtils.isEmpty(baseFolder)){
			// Adds a trailing separator if one is missing, so "/x/res" becomes "/x/res/" before it
			// is stored in ResourceUtil.baseFolder.
			baseFolder = baseFolder.endsWith(File.separator)?baseFolder:(baseFolder+File.separator);
			ResourceUtil.baseFolder = baseFolder;
		}
		LogUtil.debug(TAG, "onCreate() --> res dir = "+ ResourceUtil.baseFolder);
		String token = mIntent.getStringExtra("token");
		String secKey = mIntent.getStringExtra("seckey");
		createOrderInfo = new CreateOrderInfo(token, secKey);
		mPayMainPage = new PayMainPage(
				mContainer, createOrderInfo, PayAct.this);
		mContainer.setContentView(mPayMainPage.getRootView());

		// 启动定位服务
		requestLocation();

		// 监听电话信号
		phoneStateListener = new SignalStrengthListener();
		telephonyManager = ((TelephonyManager) mContainer.getSystemService(Context.TELEPHONY_SERVICE));
		// The listener removes itself after its first callback, so this records one reading per
		// screen.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		requestOrderInfo(mContainer, createOrderInfo, getOrderCallback);
		// Reset here so the SMS receiver flag starts false for this screen.
		isSMSReceiverReg = false;
	}

	/**
	 * On the first signal change it converts the reading to dBm (Integer.MAX_VALUE becomes -1),
	 * stores the absolute value as pre_cell_rssi (for example -85 is stored as 85), stops
	 * listening and restarts location.
	 */
	class SignalStrengthListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			int dbm = 0;
			if (signalStrength != null) {

				dbm = signalStrength2Dbm(signalStrength);
				if (dbm == Integer.MAX_VALUE) {
					dbm = -1;
				}

			}
			// With a null signalStrength, dbm stays 0 and 0 is stored.
			int cellRssi = Math.abs(dbm);

			if (mContainer != null) {
				stopListenTelSignal();
			
				PrefUtil.putInt(mContainer, "pre_cell_rssi", cellRssi);
				// 电话信号有变化，再次请求位置
				requestLocation();
			}
		}
	}

	/**
	 * First tries a getDbm method found by reflection and returns any value other than -1. On GSM
	 * it then tries LTE dBm (from getLteDbm, or else from the LTE level) and then TD-SCDMA dBm,
	 * and falls back to converting the GSM level. On CDMA it picks between the CDMA and EVDO
	 * readings.
	 */
	private int signalStrength2Dbm(SignalStrength signalStrength) {
		int dbm = Integer.MAX_VALUE;
		boolean isGSM = signalStrength.isGsm();
		try {
			Class[] cTypes = new Class[] {};
			Method getDbm = signalStrength.getClass().getDeclaredMethod("getDbm", cTypes);
			if (getDbm != null) {
				dbm = (Integer) getDbm.invoke(signalStrength, new Object[] {});
				// -1 is treated as no reading, so control moves on to the radio-specific paths.
				if (dbm != -1) {
					return dbm;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int tdscdmadbm = -1;
		int lteDbm = -1;
		if (isGSM) {
			try {
				Class[] cTypes = new Class[] {};
				Method getDbm = signalStrength.getClass().getDeclaredMethod("getTdScdmaDbm", cTypes);
				if (getDbm != null) {
					tdscdmadbm = (Integer) getDbm.invoke(signalStrength, new Object[] {});
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			Method getLteDbm = null;
			try {
				Class[] cTypes = new Class[] {};
				getLteDbm = signalStrength.getClass().getDeclaredMethod("getLteDbm", cTypes);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (getLteDbm != null) {
				try {
					lteDbm = (Integer) getLteDbm.invoke(signalStrength, new Object[] {});
				} catch (Exception e) {
					e.getStackTrace();
				}
			} else {
				// 没有 getLteDbm 时，由 LTE 信号等级换算
				try {
					Class[] cTypes = new Class[] {};
					Method getDbm = signalStrength.getClass().getDeclaredMethod("getLteSignalStrength", cTypes);
					if (getDbm != null) {
						int signalStrengthNumber = (Integer) getDbm.invoke(signalStrength, new Object[] {});
						lteDbm = GsmSignalStrengthToDbm(signalStrengthNumber);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Only values below -1 count as real readings; -1 means that path produced nothing, so
			// LTE wins over TD-SCDMA, which wins over GSM.
			if (lteDbm < -1) {
				return lteDbm;
			}
			if (tdscdmadbm < -1) {
				return tdscdmadbm;
			}

			int gsmSignalStrength = signalStrength.getGsmSignalStrength();
			return GsmSignalStrengthToDbm(gsmSignalStrength);
		} else {// cdma

			int cdmaDbm = signalStrength.getCdmaDbm();
			int evdodbm = signalStrength.getEvdoDbm();
			// When one of the two readings is -120 the other is returned; otherwise the lower of
			// the two is returned.
			if (evdodbm == -120) {
				return cdmaDbm;
			}
			if (cdmaDbm == -120) {
				return evdodbm;
			}
			if (cdmaDbm < evdodbm) {
				return cdmaDbm;
			}
			return evdodbm;
		}
	}

	/**
	 * Converts the GSM signal level to dBm as -113 + 2 × level; 99 means unknown and becomes -1.
	 * Example: level 15 gives -113 + 30 = -83.
	 */
	private int GsmSignalStrengthToDbm(int signalStrength) {
		int sig = signalStrength;
		if (signalStrength == 99) {
			sig = -1;
		}
		if (sig != -1) {
			return -113 + 2 * sig;
		} else {
			return -1;
		}
	}

	/**
	 * 停止监听电话信号
	 */
	private void stopListenTelSignal() {
		// telephonyManager is cleared after the listener is removed, so repeat calls from
		// onDestroy or the listener do nothing.
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
	}

	/**
	 * The helper is created once and reused; start is called on every request, and exceptions are
	 * only printed so they cannot stop onCreate or the listener.
	 */
	private void requestLocation() {
		try {
			if (mLocationHelper == null) {
				mLocationHelper = new LocationHelper(mContainer);
			}
			mLocationHelper.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses dialogs and removes both receivers and the signal listener before the host goes
	 * away.
	 */
	@Override
	public void onDestroy() {
		dismissDialog();
		myUnRegisterBroadcast();
		unregistSetMobilePwdResultReceiver();
		stopListenTelSignal();
	}

	@Override
	public void onFinish() {
		dismissDialog();
		// Hides the overlay only when it is showing, so nothing is left over the page when the
		// host finishes.
		if (mPayMainPage != null && mPayMainPage.isLoading()) {// 当前处于loading状态
			mPayMainPage.hideLoading();
		}
	}

	@Override
	public void onPause() {

	}

	/**
	 * Refreshes qcoinView with MODE_ONE only when the page is built and is neither loading nor
	 * showing its error page, so a refresh does not cover those states.
	 */
	@Override
	public void onResume() {

		if (mPayMainPage != null && mPayMainPage.payTypePanel != null && mPayMainPage.payTypePanel.qcoinView != null) {
			if (!mPayMainPage.isLoading() && !mPayMainPage.isErrorPageShown()) {// 如果当前未处于loading状态，并且错误页面未显示，在onresume的时候刷新一遍视图
				mPayMainPage.payTypePanel.qcoinView.refresh(MODE_ONE);
			}
		} else {
			LogUtil.debug(TAG, "onResume res not ready.");
		}
	}

	/**
	 * Back is always consumed. The checks run in priority order: ignore while loading, close the
	 * keyboard, close the set-password page, close the reset page, ignore while the error dialog
	 * shows, reload the error page, return result 100 when payment is finished, otherwise ask
	 * before exiting.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.debug(TAG, "Key Down!, keyCode = " + keyCode);
		if (KeyEvent.KEYCODE_BACK == keyCode) {// 返回键
			if (mPayMainPage != null && mPayMainPage.isLoading()) {
				// do nothing
			} else if (mPayMainPage != null && mPayMainPage.payTypePanel != null
					&& mPayMainPage.payTypePanel.qcoinView != null
					&& mPayMainPage.payTypePanel.qcoinView.isKeyboardShown()// 如果密码键盘处于显示状态，则关闭键盘
			) {
				mPayMainPage.payTypePanel.qcoinView.hideKeyboard();

			} else if (passWordPage != null
					&& passWordPage.getView() != null
					&& passWordPage.getView().isShown()) {// 如果是设置密码页面
				passWordPage.close();
			} else if (mPassWordResetPayPage != null
					&& mPassWordResetPayPage.getView() != null
					&& mPassWordResetPayPage.getView().isShown()) {// 如果是重置密码页面
				mPassWordResetPayPage.close();
			} else if (errorDialog != null && errorDialog.isShowing()) {
				// do nothing
			} else if (mPayMainPage != null && mPayMainPage.isErrorPageShown()) {// 重新加载页面
				mPayMainPage.reload();

			} else if (mPayMainPage != null && mPayMainPage.isPayFinished()) {// 关闭支付界面
				Intent intent = new Intent();
				// pay_state is 700 when PayState.paySucceed equals "Y", and 800 otherwise; the
				// same rule is used wherever a result intent is built.
				intent.putExtra("pay_state",
						"Y".equals(PayState.paySucceed) ? 700 : 800);

				mContainer.setResult(100, intent);
				QcoinActivity.exitAll();
			} else {
				showExitPop();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Relayout of the qcoin view and the reset page happens only when MOBILE_QCOIN is the
		// current pay type; the main page is always told.
		if ("MOBILE_QCOIN".equals(mPayMainPage.payTypePanel.currentPayType)) {
			mPayMainPage.payTypePanel.qcoinView.relayout();
			if (mPassWordResetPayPage != null) {
				mPassWordResetPayPage.onConfigurationChanged(newConfig);
			}
		}
		mPayMainPage.onConfigurationChanged(newConfig);
	}


	/**
	 * Confirm removes both receivers, sets result 200 with pay_state and exits through
	 * QcoinActivity.exitAll. The dialog cannot be cancelled, so one of its buttons must be
	 * pressed.
	 */
	@Override
	public void showExitPop() {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				mContainer);
		builder.setMessage(StringTable.get(StringTable.Key.dialog_exit));
		builder.setPositiveButton(StringTable.get(StringTable.Key.confirm), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				myUnRegisterBroadcast();
				unregistSetMobilePwdResultReceiver();
				Intent intent = new Intent();
				intent.putExtra("pay_state",
						"Y".equals(PayState.paySucceed) ? 700 : 800);
				mContainer.setResult(200, intent);
				QcoinActivity.exitAll();
			}
		});
		builder.setNegativeButton(StringTable.get(StringTable.Key.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		exitDialog = builder.create();
		exitDialog.setCancelable(false);
		exitDialog.show();
	}

	/**
	 * Unlike the error and exit paths, this sets result 100 with pay_state and pay_order_id and
	 * finishes only this activity.
	 */
	private void showResultPage(String tradeCode) {
		Intent intent = new Intent();
		intent.putExtra("pay_state",
				"Y".equals(PayState.paySucceed) ? 700 : 800);
		intent.putExtra("pay_order_id", tradeCode);
		mContainer.setResult(100, intent);
		mContainer.finish();
	}

	/**
	 * 错误弹框
	 * 
	 * @param message
	 *            错误提示语
	 */
	public void showErrorDialog(String message) {
		showErrorDialog(message, true);
	}

	/**
	 * "2" shows a dialog that reloads the page, "3" a dialog that exits and "1" a toast; an empty
	 * errorShowType uses defaultType, and any other value shows nothing.
	 */
	public void showErrorMsgByServer(String errorShowType,
			String defaultType, String errorMsg) {

		String actualShowTypeStr = errorShowType;
		if (TextUtils.isEmpty(actualShowTypeStr)) {
			actualShowTypeStr = defaultType;
		}

		if (actualShowTypeStr.equals("2")) {
			showErrorDialog(errorMsg, false);
		} else if (actualShowTypeStr.equals("3")) {
			showErrorDialog(errorMsg, true);
		} else if (actualShowTypeStr.equals("1")) {
			ToastUtil.show(mContainer, errorMsg);
		}
	}

	/**
	 * 错误弹框
	 * 
	 * @param message
	 *            错误提示语
	 * @param isFinishAfterDismiss
	 *            dismiss之后是否finish掉activity
	 */
	public void showErrorDialog(String message, final boolean isFinishAfterDismiss) {
		CustomDialog.Builder builder = new CustomDialog.Builder(
				mContainer);
		builder.setMessage(message);
		builder.setPositiveButton(StringTable.get(StringTable.Key.confirm), new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// When finishing, the receivers are removed first and result 200 is set before
				// exitAll; otherwise confirm reloads the main page.
				if (isFinishAfterDismiss) {
					myUnRegisterBroadcast();
					unregistSetMobilePwdResultReceiver();
					Intent intent = new Intent();
					intent.putExtra("pay_state",
							"Y".equals(PayState.paySucceed) ? 700 : 800);
					mContainer.setResult(200, intent);
					QcoinActivity.exitAll();
				} else if (mPayMainPage != null) {
					mPayMainPage.reload();
				}
			}
		});
		// onKeyDown reads errorDialog to ignore Back while a dialog is up, and
		// setCancelable(false) keeps the dialog from being dismissed by Back.
		errorDialog = builder.create();
		errorDialog.setCancelable(false);
		errorDialog.show();

	}

	/**
	 * Fields are nulled after dismissal so a second call, as from onFinish and then onDestroy,
	 * does nothing.
	 */
	private void dismissDialog() {
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	/**
	 * Valid only after onCreate has built mPayMainPage.
	 */
	@Override
	public ViewGroup getRootViewGroup() {
		return mPayMainPage.getRootView();
	}

	/**
	 * Builds an ordered map of token, ts (current milliseconds) and secure_url_paras, signs those
	 * three with secKey, then adds sign and posts to ORDER_INFO. If buildSecureParams throws, the
	 * request is sent without that parameter.
	 */
	public void requestOrderInfo(Activity activity,
			CreateOrderInfo order, HttpHelper.Callback callback) {

		LinkedHashMap oParams = new LinkedHashMap();
		String ts = new StringBuilder().append(System.currentTimeMillis())
				.toString();
		oParams.put("token", order.token);
		oParams.put("ts", ts);

		try {
			oParams.put("secure_url_paras",
					CommonUtil.buildSecureParams(activity, oParams, order.secKey));
		} catch (Exception e) {
			LogUtil.error(TAG, "Exception", e);
		}
		// The signature is computed before sign is added, so it covers only the three earlier
		// entries in insertion order.
		String sign = CommonUtil.sign(oParams, order.secKey);
		oParams.put("sign", sign);
		mPayMainPage.showLoading();
		HttpHelper post = new HttpHelper();
		post.createRequest(activity, HttpHelper.HttpMethod.POST,
						ServerUrls.ORDER_INFO, oParams, null,
						callback, true, Config.connectTimeout, Config.readTimeout).execute();
	}

	/**
	 * Turns each PDU into an SmsMessage, extracts a code of length mMessageLength from each body,
	 * and forwards any code found to handleSMSCodeAutoInput.
	 */
	public class MessageReceivedManager extends BroadcastReceiver {

		private String logTag = "MyReceivedManagerPWP";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				LogUtil.debug("TAG", "MessageReceivedManager onReceive");

				if (!intent.getAction().equals(
						PayAct.RECEIVE_MESSAGE)) {
					LogUtil.debug(logTag, "not our message.");
					return;
				}
				Bundle extras = intent.getExtras();
				Object[] pdus = (Object[]) extras
						.get("pdus");
				// A broadcast with no or empty pdus returns without doing anything.
				if (null == pdus)
					return;
				int pduCount = pdus.length;
				if (pduCount <= 0) {
					return;
				}
				LogUtil.debug(logTag, "pdus.length is : " + pduCount);
				SmsMessage[] messages = new SmsMessage[pduCount];
				// The outer loop fills messages[j]; when j reaches pduCount the inner loop reads
				// every message and returns, so the outer loop never indexes past the array.
				for (int j = 0;; j++) {
					if (j >= pduCount) {
						int messageCount = messages.length;
						for (int m = 0;; m++) {
							if (m >= messageCount) {
								return;
							}
							SmsMessage message = messages[m];
							String body = message.getMessageBody();
							LogUtil.debug(logTag, "get message content is "
									+ body);
							String smsCode = CommonUtil.SmsParser.extractCode(
									context, body, mMessageLength);
							if (null != smsCode) {
								handleSMSCodeAutoInput(smsCode);
							}

						}
					}
					messages[j] = SmsMessage
							.createFromPdu((byte[]) pdus[j]);
				}
			} catch (OutOfMemoryError e) {
				LogUtil.debug(logTag, "catch OutOfMemoryError");
			} catch (Exception e) {
				LogUtil.error(logTag, "Exception", e);
			}

		}
	}

	/**
	 * Creates the receiver lazily and registers it only while isSMSReceiverReg is false; a failed
	 * registration leaves the flag false so a later call tries again.
	 */
	public void myRegitsterBroadcast() {
		LogUtil.debug(TAG, "enter myRegitsterBroadcast()");
		if (mMessageReceivedManager == null)
			try {
				mMessageReceivedManager = new MessageReceivedManager();
			} catch (Exception e) {
				LogUtil.debug(TAG, "new MessageReceivedManager failed.");
			}
		if ((mMessageReceivedManager != null) && (!isSMSReceiverReg))
			try {
				mContainer.registerReceiver(mMessageReceivedManager,
						new IntentFilter(RECEIVE_MESSAGE));
				isSMSReceiverReg = true;
				LogUtil.debug(TAG, "register MessageReceivedManager success.");
			} catch (Exception e) {
				LogUtil.debug(TAG, "register MessageReceivedManager failed.");
			}
	}

	/**
	 * On success both the receiver and the flag are reset, so the next registration builds a new
	 * receiver; a failed unregister leaves both unchanged.
	 */
	public void myUnRegisterBroadcast() {
		LogUtil.debug(TAG, "enter myUnRegisterBroadcast()");
		if ((mMessageReceivedManager != null) && (isSMSReceiverReg))
			try {
				mContainer.unregisterReceiver(mMessageReceivedManager);
				mMessageReceivedManager = null;
				isSMSReceiverReg = false;
				LogUtil.debug(TAG, "unregister MessageReceivedManager success.");
			} catch (Exception e) {
				LogUtil.debug(TAG, "unregister MessageReceivedManager failed.");
			}
	}

	/**
	 * Called from resetPwdCallback while its loading overlay is still up, so it does not call
	 * showLoading. The 8805 branch returns early and skips restoreState because it closes the
	 * reset page and switches qcoinView's mode instead.
	 */
	private void PayAfterResetPwd(String password) {
		new PayCmd(
				PayAct.this.mContainer, new HttpHelper.Callback() {

					@Override
					public void onResult(int stateCode, JSONObject json) {

						// 支付返回
						mPayMainPage.hideLoading();
						if (2 == stateCode) {
							showErrorDialog(StringTable.get(StringTable.Key.net_io));
						} else if (3 == stateCode) {
							showErrorDialog(StringTable.get(StringTable.Key.net_timeout));

						} else if (5 == stateCode) {
							showErrorDialog(StringTable.get(StringTable.Key.net_ex));
						} else if (4 == stateCode) {
							showErrorDialog(StringTable.get(StringTable.Key.net_nullpointer));

						} else if (1 == stateCode) {// 建立连接成功

							String error = StringTable.get(StringTable.Key.pay_fail);
							String resultMsg = null;
							String resultCode = null;
							String tradeCode = null;
							if (json != null) {
								LogUtil.debug(TAG, "PayAfterResetPwd json is : "
										+ json.toString());
								try {
									resultCode = json.getString("result_code");
									resultMsg = json.getString("result_msg");
									JSONObject recordJson = json
											.getJSONObject("record");
									tradeCode = recordJson
											.getString("mer_trade_code");
								} catch (Exception e) {
									LogUtil.error(TAG, "Exception", e);
								}
							}
							if (resultMsg != null && !resultMsg.equals("")) {
								error = resultMsg;
							}
							if (resultCode != null) {
								if (resultCode.equals("0000")) {// 支付成功
									mOderNum = tradeCode;
									showResultPage(mOderNum);
								} else if (resultCode.equals("8805")) {
									// Shows a dialog that reloads on confirm, then closes the
									// reset page and picks qcoinView mode 0 or 4 by whether other
									// pay types exist.
									showErrorDialog(error, false);
									mPassWordResetPayPage.close();
									if (mPayMainPage.payTypePanel.hasOtherPayTypes()) {
										LogUtil.debug("---", "haspaypwd");
										mPayMainPage.payTypePanel.qcoinView.setMode(0);
									} else {
										LogUtil.debug("---", "nomore");
										mPayMainPage.payTypePanel.qcoinView.setMode(4);
									}
									return;

								} else {// 支付失败
									showErrorDialog(error);
								}
							} else {// 服务器未返回 结果码 的情况
								showErrorDialog(error);

							}

						}

						// Reached after network errors, failures and success alike, so the reset
						// page leaves its busy state whenever the 8805 branch has not closed it.
						mPassWordResetPayPage.restoreState();

					}

				})
				.pay(password, createOrderInfo.token, createOrderInfo.secKey).execute();
	}

	/**
	 * 服务器返回的错误展示方式
	 */
	public class ErrorShowType {
		/**
		 * The show-type strings read by showErrorMsgByServer; callers in this class pass the
		 * literals "1" and "3" directly instead of these constants.
		 */
		public static final String TOAST = "1";
		public static final String DIALOG = "2";
		public static final String DIALOG_FINISH = "3";
	}
}
