/*
 * Runs a two-stage payment: pay() fetches an order from a URL through LookupTask, and when the
 * order JSON carries a success code and pay data, runAliPayTask() hands that data to Alipay's
 * PayTask on a background thread. That thread posts a progress signal and then the raw result
 * string back through handler. The handler parses the status code, trade number, success flag and
 * memo out of the string and reports to the PayResultListener, EventReporter and PayStatistics.
 * activity, payCallback and orderId are set by pay() and its order callback, and the handler reads
 * them later. The paying flag keeps one Alipay call in flight at a time.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.PayStatistics;
import com.qihoo.gamecenter.sdk.common.callback.JsonCallback;
import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings.ResourceKey;
import com.qihoo.gamecenter.sdk.login.plugin.util.DebugLog;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.result.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.result.PayResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayHelper {
	/**
	 * Pay data from the last successful order response, stored just before it is passed to
	 * runAliPayTask().
	 */
	String payData;
	/**
	 * True from the start of an Alipay call until its result message arrives; while it is set,
	 * runAliPayTask() returns early, so no second PayTask starts in parallel.
	 */
	boolean paying = false;

	/**
	 * Only the 9000 and 8000 entries are read, as the message passed to the listener for success
	 * and pending results.
	 */
	private static final Map<String, String> statusMessages = new HashMap<String, String>();

	static {
		statusMessages.put("9000", "支付成功");
		statusMessages.put("8000", "支付结果确认中");
		statusMessages.put("4000", "系统异常");
		statusMessages.put("4001", "数据格式不正确");
		statusMessages.put("6001", "用户中途取消支付操作");
	}

	// 支付宝SDK线程：支付完毕后会通知当前Handler，通知支付结果
	private Handler handler = new Handler() {

		// Runs on the Looper of the thread that created this helper, since the Handler is built
		// with no Looper argument; message 1 is the delayed progress signal and message 2 carries
		// PayTask's result string.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				payCallback.onProgress(true, "");
				break;
			case 2:
				// Cleared before any branch, so a new payment can start whatever the outcome.
				paying = false;
				String strRet = (String) msg.obj;
				// An empty or null result is reported as failure with the retry message, and
				// orderId goes into the event extra.
				if (TextUtils.isEmpty(strRet)) {
					PayLog.log("QiHooPayAlipay", "支付宝支付接口通知result:TextUtils.isEmpty(strRet)==true");

					EventReporter.report(activity, "360sdk_pay_alipay_fail", EventReporter.buildExtra("orderId:" + orderId));
					
					if(payCallback != null){
						payCallback.onResult(PayResultCode.FAILURE, "", ResourceStrings.get(ResourceKey.retry_for_recharge_order));
					}
					PayStatistics.record(activity, true, "pay_ali_end_fail", true, false, "支付结果未返回");
					break;
				}
				PayLog.log("QiHooPayAlipay", "支付宝支付接口通知result:" + strRet);
				// 处理交易结果
				String statusCode = "resultStatus={";
				int idx = strRet.indexOf("resultStatus={");
				if (idx >= 0) {
					idx += "resultStatus={".length();
					statusCode = strRet.substring(idx, strRet.indexOf("};", idx));
					PayLog.log("QiHooPayAlipay", "支付宝支付接口通知statusCode:" + statusCode);
				}

				// The trade number is read between out_trade_no=" and the next quote; it is only
				// logged.
				String tradeNo = null;
				idx = strRet.indexOf("out_trade_no=\"");
				if (idx >= 0) {
					idx += "out_trade_no=\"".length();
					tradeNo = strRet.substring(idx, strRet.indexOf("\"", idx));
				}
				String msgText = "";
				if (TextUtils.isEmpty(tradeNo)) {
					msgText = "";
				} else {
					msgText = tradeNo;
				}
				PayLog.log("QiHooPayAlipay", "tradeNo = ", msgText);

				// Status 9000 leads to success only when the success field also reads true,
				// compared ignoring case.
				if (statusCode.equals("9000")) {
					// 获取"success="字段，为true时才算支付成功
					String success = "success=\"";
					idx = strRet.indexOf("success=\"");
					if (idx >= 0) {
						idx += "success=\"".length();
						success = strRet.substring(idx, strRet.indexOf("\"", idx));
					}
					PayLog.log("QiHooPayAlipay", "success = ", success);
					if (success.equalsIgnoreCase("true")) {
						EventReporter.report(activity, "360sdk_pay_alipay_success");
						if(payCallback != null){
							payCallback.onResult(PayResultCode.SUCCESS, orderId, statusMessages.get(statusCode));
						}
						PayStatistics.record(activity, true, "pay_ali_end_succ", true, true, null);
					}
				} else if (statusCode.equals("8000")) {
					if(payCallback != null){
						payCallback.onResult(PayResultCode.ONGOING, orderId, statusMessages.get(statusCode));
					}
					PayStatistics.record(activity, true, "pay_ali_end_fail", true, false, "错误码:" + statusCode);

				} else {
					// Any other status, including an unparsed one, is a failure; the text between
					// memo={ and }; becomes the report extra, or the marker itself if memo is
					// missing.
					String failReason = "memo={";
					idx = strRet.indexOf("memo={");
					if (idx >= 0) {
						idx += "memo={".length();
						failReason = strRet.substring(idx, strRet.indexOf("};", idx));
						PayLog.log("QiHooPayAlipay", "支付宝支付接口通知failReason:" + failReason);
					}
					EventReporter.report(activity, "360sdk_pay_alipay_fail", EventReporter.buildExtra(failReason));
					if(payCallback != null){
						payCallback.onResult(PayResultCode.FAILURE, "", ResourceStrings.get(ResourceKey.retry_for_recharge_order));
					}
					PayStatistics.record(activity, true, "pay_ali_end_fail", true, false, failReason);
				
				}
				break;
			}

		}

	};
	private PayResultListener payCallback;
	private Activity activity;
	/**
	 * Set from order_id in the order response and read by the handler for success and pending
	 * results and for the empty-result event.
	 */
	String orderId = null;

	/**
	 * Stores the activity and listener for later callbacks, records the order start, then fetches
	 * orderUrl on a LookupTask; everything after that happens in the JSON callback below.
	 */
	public void pay(Activity currentActivity, String orderUrl, PayResultListener callback) {
		this.activity = currentActivity;
		this.payCallback = callback;
		DebugLog.log("dev", "orderurl:" + orderUrl);
		// 开始获取订单
		PayStatistics.record(this.activity, true, "order_ali_start", false, false, null);

		LookupTask orderTask = new LookupTask(this.activity, new JsonCallback() {

			@Override
			public void onResult(int errcode, String localErrMsg, JSONObject json) {
				DebugLog.log("dev", "errcode:" + errcode + ",localErrMsg:" + localErrMsg + ",json:" + json);

				// A non-zero errcode is a local fetch error, reported as LOCERROR with its message
				// before any JSON is read.
				if (errcode != 0) {
					payCallback.onResult(PayResultCode.LOCERROR, "", localErrMsg);
					EventReporter.report(activity, "360sdk_pay_alipay_fail", EventReporter.buildExtra(localErrMsg));
					PayStatistics.record(activity, true, "order_ali_end_fail", true, false, localErrMsg);
					return;
				}
				if (null != json) {
					PayLog.log("QiHooPayAlipay", "json:" + json.toString());
					String sjson = json.toString();
					DebugLog.log("dev", "get order json:" + sjson);
					// The substring test searches the whole JSON text, keys and values alike, so
					// this branch is taken whenever both words appear anywhere in it.
					if (sjson.indexOf("paydata") >= 0 && sjson.indexOf("code") >= 0) {
						String payableStatus = json.optString("code");
						String paydata = json.optString("paydata");					
						orderId = json.optString("order_id");

						// Only code "success" with non-empty paydata launches Alipay; otherwise
						// the result is ORDER_FAILURE with the order-fetch message when order_id
						// is empty, or FAILURE with paydata as the message.
						if ("success".equals(payableStatus) && !TextUtils.isEmpty(paydata)) {
							PayLog.log("QiHooPayAlipay", "下单成功：准备调用支付宝");
							payData = paydata;
							// runAliPayTask() only starts a thread, so the order-success statistic
							// below is recorded before Alipay returns.
							runAliPayTask(payData);
							PayStatistics.record(activity, true, "order_ali_end_succ", true, true, null);
						} else {
							PayLog.log("QiHooPayAlipay", "下单失败：orderId=" + orderId + "，paydata=" + paydata);

							EventReporter.report(activity, "360sdk_pay_alipay_fail", EventReporter.buildExtra(paydata));
							payCallback.onResult(
									TextUtils.isEmpty(orderId) ? PayResultCode.ORDER_FAILURE : PayResultCode.FAILURE,
									"",
									TextUtils.isEmpty(orderId) ? ResourceStrings.get(ResourceKey.order_num_achieve_fail)
											: paydata);
							PayStatistics.record(activity, true, "order_ali_end_fail", true, false, "订单信息错误");
						}
					} else if (sjson.indexOf("error_code") >= 0) {
						// A missing or non-numeric error_code becomes Integer.MAX_VALUE, which
						// matches no case below and ends in the generic ORDER_FAILURE.
						int errorCode = json.optInt("error_code", Integer.MAX_VALUE);
						String errorMsg = json.optString("error");
						// error_code 0 with an order id counts as a completed order and reports
						// SUCCESS without calling Alipay; with no order id the ternaries below
						// always choose ORDER_FAILURE and the fetch-failure message.
						if (errorCode == 0) {
							orderId = json.optString("order_id");
							if (!TextUtils.isEmpty(orderId)) {// 下单成功
								PayLog.log("QiHooPayAlipay", "下单成功：不必调用支付宝");
								payCallback.onResult(PayResultCode.SUCCESS, orderId, "");
								PayStatistics.record(activity, true, "order_ali_end_succ", true, true, null);
							} else// 下单成功但信息错误
							{
								PayLog.log("QiHooPayAlipay", "下单失败：errCode=0，orderId=" + orderId + "errMsg：" + errorMsg);

								EventReporter.report(activity, "360sdk_pay_alipay_fail",
										EventReporter.buildExtra(errorCode + ":" + errorMsg));
								payCallback.onResult(
										TextUtils.isEmpty(orderId) ? PayResultCode.ORDER_FAILURE
												: PayResultCode.FAILURE, "",
										TextUtils.isEmpty(orderId) ? ResourceStrings
												.get(ResourceKey.order_num_achieve_fail) : errorMsg);
								PayStatistics.record(activity, true, "order_ali_end_fail", true, false, errorMsg);
							}
						} else {// 下单失败
							PayLog.log("QiHooPayAlipay", "下单失败");

							EventReporter.report(activity, "360sdk_pay_alipay_fail",
									EventReporter.buildExtra(errorCode + ":" + errorMsg));
						
							// The listed codes map to ORDER_FAILURE with the server text, or to
							// TOKEN_INVALID or QT_INVALID with a re-login message; any other code
							// gives ORDER_FAILURE with errorMsg.
							if (errorCode == 400 || errorCode == 4009909) {
								
								payCallback.onResult(PayResultCode.ORDER_FAILURE, "", json.optString("error"));
								PayStatistics.record(activity, true, "order_ali_end_fail", true, false,
										json.optString("error"));

							} else if (errorCode == 4010201 || errorCode == 4010202) {

								payCallback.onResult(PayResultCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
								PayStatistics.record(activity, true, "order_ali_end_fail", true, false, "登录失效");
								
							} else if (errorCode == 4009911 || errorCode == 4009912 || errorCode == 4009914
									|| errorCode == 4009913) {

								payCallback.onResult(PayResultCode.QT_INVALID, "", "登录已失效,请重新登录");
								PayStatistics.record(activity, true, "order_ali_end_fail", true, false, "登录失效");
								
							} else {
								payCallback.onResult(PayResultCode.ORDER_FAILURE, "", errorMsg);
								PayStatistics.record(activity, true, "order_ali_end_fail", true, false, errorMsg);
								
							}
						}
					}
				} else {
					// A null JSON object is reported as ORDER_FAILURE.
					payCallback.onResult(PayResultCode.ORDER_FAILURE, "", "下单失败");
					PayStatistics.record(activity, true, "order_ali_end_fail", true, false, "未知错误");
				}
			}
		});
		orderTask.execute(new String[] { orderUrl });
	}

	/**
	 * The start statistic is recorded even when a payment is already running and the call returns
	 * at once.
	 */
	public void runAliPayTask(final String payInfo) {
		PayStatistics.record(activity, true, "pay_ali_start", false, false, null);
		if (paying) {
			return;
		}
		PayLog.log("QiHooPayAlipay", "支付宝支付接口支付接口调用runAliPayTask");
		paying = true;
		// PayTask.pay blocks until Alipay finishes, so it runs off the calling thread and its
		// result comes back through handler.
		Thread payThread = new Thread() {
			public void run() {
				// Asks the handler for progress after one second; if the result message is posted
				// sooner, the handler gets it first.
				handler.sendEmptyMessageDelayed(1, 1000);
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);

				// 调用支付接口获取支付结果
				String result = alipay.pay(payInfo, true);
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		payThread.start();
	}
}
