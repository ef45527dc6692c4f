/*
 * Runs a mobile payment for one order. pay() checks that the package com.tencent.mm is installed,
 * shows a loading overlay and fetches the order through a LookupTask, then turns the JSON reply
 * into a PayResultCode sent to the caller's PayResultListener. When the reply has code "S" and a
 * non-empty paydata, startPay() parses that paydata and picks a channel from channel_type:
 * IAppPay, HPlugin, a web page in ContainerActivity, or WechatPayPlugin. The fields activity,
 * payCallback and orderId are set by pay() and by the lookup callback, and the SDK callbacks read
 * them later, so pay() must run before startPay() or any result arrives.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.heepay.plugin.api.HPlugin;
import com.iapppay.alpha.interfaces.callback.IPayResultCallback;
import com.iapppay.alpha.sdk.main.IAppPay;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.qihoo.gamecenter.sdk.common.PayStatistics;
import com.qihoo.gamecenter.sdk.common.callback.JsonCallback;
import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.common.res.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.qihoo.gamecenter.sdk.login.plugin.PluginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.pay.component.LoadingOverlay;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.result.PayResultCode;
import com.qihoo.gamecenter.sdk.pay.result.PayResultListener;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayManager
{
	/**
	 * Set by pay() and used as the context for every later SDK call, report and statistic in this
	 * class.
	 */
	private Activity activity;
	private PayResultListener payCallback;
	boolean paying = false;
	/**
	 * Filled from order_id in the lookup reply. It is passed back on success and copied into
	 * APayContainer for the HPlugin and web-page channels.
	 */
	String orderId = null;
	/**
	 * Holds the raw paydata string that the lookup callback last passed to startPay().
	 */
	String payData;
	
	/**
	 * Receives IAppPay results. A resultCode of 0 reports SUCCESS with the stored orderId; any
	 * other code goes to fail() with resultInfo as the message.
	 */
	IPayResultCallback wxPayResultCallback = new IPayResultCallback()
	{
		@Override
		public void onPayResult(int resultCode, String signvalue,
				String resultInfo)
		{
			if(resultCode == 0)
			{
				if(payCallback != null)
				{
					payCallback.onPayResult(PayResultCode.SUCCESS, orderId, "");
				}
				PayStatistics.track(activity, true, "pay_weixin_end_succ", true, true, null);
			}
			else
			{
				PayStatistics.track(activity, true, "pay_weixin_end_fail", true, false, resultInfo);
				fail(resultCode, resultInfo);
			}
			
			PayLog.debug("QiHooPayWeixin", "requestCode:" + resultCode + ","
					+ "signvalue:" + signvalue + "," + "resultInfo:"
					+ resultInfo);
		}
		
		// Sends a failure event and then FAILURE with an empty order id, so only a success result
		// carries orderId back to the caller.
		private void fail(int resultCode, String resultInfo)
		{
			PayLog.debug("QiHooPayWeixin", "failure pay, callback cp errorinfo : "
					+ resultCode + "," + resultInfo);
			
			EventReporter.report(activity, "360sdk_pay_wxpay_fail",
					EventReporter.buildParams(resultInfo));
			
			if(payCallback != null)
			{
				payCallback.onPayResult(PayResultCode.FAILURE,
						"", resultInfo);
			}
		}
	};
	
	/**
	 * Static, so it needs no manager state. When there is no network it shows a toast and returns
	 * without opening anything.
	 */
	public static void openWapPay(Activity activity, boolean isLandscape,
			String url)
	{
		LoginChecker.init(activity);
		boolean connected = LoginChecker.isNetworkConnected(activity);
		if(!connected)
		{
			ToastHelper.show(
					activity,
					PluginStrings.getString(PluginStrings.StringKey.network_not_connected));
			return;
		}
		
		try
		{
			// The container activity is loaded by name at runtime. If the class cannot be found,
			// the exception is logged in the catch block and no page opens.
			Class clzContainer = Class
					.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			if(clzContainer != null)
			{
				Intent it = new Intent();
				it.putExtra("function_code",
						263);
				it.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
				it.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
				
				it.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
				// isLandscape is computed by the caller from the current configuration, so the
				// page opens in the caller's orientation.
				it.putExtra("screen_orientation", isLandscape);
				it.putExtra("is_in_sdk_call", true);
				it.setClassName(activity.getPackageName(),
						clzContainer.getName());
				activity.startActivity(it);
			}
		}
		catch (Exception e)
		{
			ErrorLog.error("QiHooPayWeixin", "", e);
		}
	}
	
	/**
	 * Joins the arguments in a different order from the parameter list. For example, ("B1", "I1",
	 * "A1") gives "B1,A1,I1,30".
	 */
	private void payByHeepay(String bankTradeCode, String innerTradeCode, String agentId)
	{
		String payType = "30";
		
		// format: bank trade code, agent id, inner trade code, pay type
		String param = bankTradeCode + "," + agentId + "," + innerTradeCode + "," + payType;
		
		HPlugin.pay(activity, param);
		
	}

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is the only way this returns false.
     */
    private boolean isAppInstalled(Context context, String packageName) {
	  
	    PackageManager pm = context.getPackageManager();
	    boolean installed =false;
	    try 
	    {
	        pm.getPackageInfo(packageName, 0);
	        installed =true;
	    } 
	    catch(PackageManager.NameNotFoundException e)
	    {
	        installed =false;
	    }
	    return installed;
    }
	
	public void pay(Activity currentActivity, String orderUrl, final PayResultListener callback)
	{
		activity = currentActivity;

		this.payCallback = callback;

		// If the client is missing, FAILURE is reported at once, before any overlay, statistic or
		// order lookup.
		if(isAppInstalled(activity, "com.tencent.mm") == false)
		{
			payCallback.onPayResult(PayResultCode.FAILURE, "", "未安装微信客户端");
			return ;
		}

		HookLogger.log("jw", "orderurl:" + orderUrl);
		
		PayStatistics.track(activity, true, "order_weixin_start", false, false, null);
		
		LoadingOverlay.INSTANCE.show(activity, ResourceStrings.getString(ResourceStrings.ResourceKey.pay_on_going));
		
		// The task is given the order URL through execute() below and reports back with an error
		// code, a message and the parsed JSON.
		final LookupTask orderTask = new LookupTask(activity,
				new JsonCallback()
		{
			@Override
			public void onResult(int errCode, String errMsg, JSONObject json)
			{
				// The overlay shown in pay() is dismissed first, before any branch, so every
				// outcome of the lookup closes it.
				LoadingOverlay.INSTANCE.dismiss();

				HookLogger.log("jw", "json:" + json);
				
				
				
				// Any non-zero errCode ends the flow with LOCERROR and the task's own message. No
				// JSON is examined.
				if((errCode != 0))
				{
					payCallback.onPayResult(PayResultCode.LOCERROR, "",
							errMsg);
					EventReporter.report(activity, "360sdk_pay_wxpay_fail",
							EventReporter.buildParams(errMsg));
					PayStatistics.track(activity, true, "order_weixin_end_fail", true, false, errMsg);
					return;
				}
				
				if(json != null)
				{
					PayLog.debug("QiHooPayWeixin", "下单请求结果：" + json.toString());
					
					String jsonStr = json.toString();
					
					// This is a substring search over the whole JSON text, not a key lookup. A
					// reply with "error_code" and "paydata" also enters this branch, because
					// "error_code" contains "code".
					if(jsonStr.indexOf("paydata") >= 0 && jsonStr.indexOf("code") >= 0){

						String code = json.optString("code");
						String payData = json.optString("paydata");
						orderId = json.optString("order_id");
						
						// Only an exact "S" together with a non-empty paydata starts a payment.
						// The success statistic here records that the order was placed, not that
						// it was paid.
						if("S".equals(code) && !TextUtils.isEmpty(payData))
						{
							PayLog.debug("QiHooPayWeixin", "下单成功：" + "准备调用微信支付");
							
							WeixinPayManager.this.payData = payData;
							//调起微信支付接口
							startPay(payData);
							
							PayStatistics.track(activity, true, "order_weixin_end_succ", true, true, null);
							
						}
						else
						{
							PayLog.debug("QiHooPayWeixin", "下单失败：" + "orderId="
									+ orderId + "，paydata=" + payData);
							
							// An empty order_id means the order itself failed. For example,
							// {"code":"F","paydata":"x"} gives ORDER_FAILURE with the resource
							// message, while adding "order_id":"9" gives FAILURE with "x" as the
							// message.
							PayResultCode failReason = TextUtils.isEmpty(orderId) ? PayResultCode.ORDER_FAILURE
									: PayResultCode.FAILURE;
							
							EventReporter.report(activity, "360sdk_pay_wxpay_fail",
									EventReporter.buildParams(payData));
							payCallback.onPayResult(failReason,
									"", TextUtils.isEmpty(orderId) ? ResourceStrings
											.getString(ResourceStrings.ResourceKey.order_num_achieve_fail) : payData);
							PayStatistics.track(activity, true, "order_weixin_end_fail", true, false, "订单格式有错");
						}
					}
					else
					{//处理异常返回结果
						if (jsonStr.indexOf("error_code") >= 0)
						{
							// A missing or non-numeric error_code becomes Integer.MAX_VALUE, which
							// can never equal 0, so it goes to the failure branch.
							int err = json.optInt("error_code", Integer.MAX_VALUE);
							String errMessage = json.optString("error");
							if(err == 0)
							{
								// An error_code of 0 with a non-empty order_id counts as already
								// paid. SUCCESS is reported and no payment channel is launched.
								orderId = json.optString("order_id");
								if(!TextUtils.isEmpty(orderId)){
									PayLog.debug("QiHooPayWeixin", "下单成功：" + "不必调用");
									payCallback.onPayResult(PayResultCode.SUCCESS,
											orderId, "");
									PayStatistics.track(activity, true, "order_weixin_end_succ", true, true, null);
								}else{
									PayLog.debug("QiHooPayWeixin", "下单失败：" + "errCode=" + err + "，orderId=" + orderId + "errMsg：" + errMessage);
									
									// orderId is empty in this branch, so this choice always gives
									// ORDER_FAILURE with the resource message.
									PayResultCode failReason = TextUtils.isEmpty(orderId) ? PayResultCode.ORDER_FAILURE
											: PayResultCode.FAILURE;
									
									EventReporter.report(activity, "360sdk_pay_wxpay_fail",
											EventReporter.buildParams(err + ":" + errMessage));
									payCallback.onPayResult(failReason,
											"", TextUtils.isEmpty(orderId) ? ResourceStrings
													.getString(ResourceStrings.ResourceKey.order_num_achieve_fail) : errMessage);
									PayStatistics.track(activity, true, "order_weixin_end_fail", true, false, errMessage);
								}
								
							}else{
								
								PayLog.debug("QiHooPayWeixin", "下单失败");
								
								EventReporter.report(activity, "360sdk_pay_wxpay_fail",
										EventReporter.buildParams(err + ":" + errMessage));
								
								// Two groups of server codes map to TOKEN_INVALID and QT_INVALID,
								// both with a re-login message. Every other code gives
								// ORDER_FAILURE with the server's error text.
								if((err == 4010201)
										|| (err == 4010202))
								{
									payCallback
											.onPayResult(PayResultCode.TOKEN_INVALID,
													"",
													"登录已失效,请重新登录");
									PayStatistics.track(activity, true, "order_weixin_end_fail", true, false, "登录失效");
								}
								else if((err == 4009911)
										|| (err == 4009912)
										|| (err == 4009914)
										|| (err == 4009913))
								{
									payCallback
											.onPayResult(PayResultCode.QT_INVALID,
													"",
													"登录已失效,请重新登录");
									PayStatistics.track(activity, true, "order_weixin_end_fail", true, false, "登录失效");
								}
								else
								{
									payCallback.onPayResult(PayResultCode.ORDER_FAILURE,
											"", errMessage);
									PayStatistics.track(activity, true, "order_weixin_end_fail", true, false, errMessage);
								}
							}
						}
						else
						{
							// A reply with neither the paydata/code pair nor error_code gives
							// ORDER_FAILURE with an empty message.
							payCallback.onPayResult(PayResultCode.ORDER_FAILURE, "", "");
							PayStatistics.track(activity, true, "order_weixin_end_fail", true, false, "未知错误");
						}
					}
				}
				else
				{
					// A null JSON with errCode 0 is treated like an unrecognised reply: a failure
					// event and ORDER_FAILURE with an empty message.
					PayLog.debug("QiHooPayWeixin", "下单失败");
					
					EventReporter.report(activity, "360sdk_pay_wxpay_fail",
							EventReporter.buildParams(""));
					
					payCallback.onPayResult(PayResultCode.ORDER_FAILURE, "", "");
					PayStatistics.track(activity, true, "order_weixin_end_fail", true, false, "未知错误");
				}
			}
		});
		
		// The task receives exactly one URL, the orderUrl passed to pay().
		orderTask.execute(new String[]{ orderUrl });
		
	}
	
	
	//调起微信支付接口
	public void  startPay(String orderInfo){
		
		// Called from the lookup callback with the paydata string. Every branch below reads the
		// fields parsed from it.
		PayLog.debug("QiHooPayWeixin", "调用微信支付接口"+ "+orderInfo:" + orderInfo);
		
		PayStatistics.track(activity, true, "pay_weixin_start", false, false, null);
		
		String bank_trade_code = "";
		String inner_trade_code = "";
		String url = "";
		String channelType = "";
		String package_appid = "";
		String now_params="";
		// If the JSON cannot be parsed, every value stays "". channel_type is then empty, so
		// control reaches the final else with the default app id and an empty transid.
		try {
			JSONObject order = new JSONObject(orderInfo);
			bank_trade_code = order.optString("bank_trade_code");
			inner_trade_code = order.optString("inner_trade_code");
			channelType = order.optString("channel_type");
			url = order.optString("url");
			// The agent or app id is read from the key "angent_id", spelled exactly as the server
			// sends it.
			package_appid = order.optString("angent_id");
			now_params = order.optString("now_params");
			
		} catch (JSONException e) {
			PayLog.error("QiHooPayWeixin", e.toString());
			
		}
		
		//--------------------WEIXIN pay-------------------------
		if(!TextUtils.isEmpty(channelType))
		{
			if(channelType.equals("IPAY_WEIXIN"))
			{
				if(TextUtils.isEmpty(package_appid)){
					package_appid = "3002522565";
				}
				// For example, bank_trade_code "T1" and app id "A" give "transid=T1&appid=A".
				String param = "transid=" + bank_trade_code + "&appid=" + package_appid;
				
				LoadingOverlay.INSTANCE.dismiss();
				
				// init runs before startPay in this branch. The result comes back through
				// wxPayResultCallback.
				IAppPay.init(activity, package_appid, "");
				IAppPay.startPay(activity, param, 403, wxPayResultCallback);
			}
			else if(channelType.equals("HEEPAY_WEIXIN"))
			{
				if(TextUtils.isEmpty(package_appid))
				{
					package_appid = "1981634";
				}

				payByHeepay(bank_trade_code, inner_trade_code, package_appid);
				// The order id is stored in a static APayContainer field after the HPlugin call.
				// This class sends no result for this channel.
				APayContainer.heepayOrderId = orderId;
			}
			else if(channelType.equals("HEEPAY_WEIXIN_WAP"))
			{
				// Each web channel sets the weixin_wap_pay preference and APayContainer.wapOrderId
				// before opening the page. With an empty url, both are still set but no page
				// opens.
				PrefsUtil.putBoolean(activity, "weixin_wap_pay",
						true);
				APayContainer.wapOrderId = orderId;
				
				if(!TextUtils.isEmpty(url))
				{
					// The flag is true only when the current configuration is
					// ORIENTATION_LANDSCAPE, so an undefined orientation counts as portrait.
					openWapPay(activity, activity.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
							url);
				}
			}
			else if(channelType.equals("IPAY_WEIXIN_WAP"))
			{
				PrefsUtil.putBoolean(activity, "weixin_wap_pay",
						true);
				APayContainer.wapOrderId = orderId;
				
				if(!TextUtils.isEmpty(url))
				{
					openWapPay(activity, activity.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
							url);
				}
			}
			else if(channelType.equals("CIB_WEIXIN_WAP"))
			{
				PrefsUtil.putBoolean(activity, "weixin_wap_pay",
						true);
				APayContainer.wapOrderId = orderId;
				
				if(!TextUtils.isEmpty(url))
				{
					openWapPay(activity, activity.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
							url);
				}
			}
			else if(channelType.equals("FAC_WEIXIN_WAP"))
			{
				PrefsUtil.putBoolean(activity, "weixin_wap_pay",
						true);
				APayContainer.wapOrderId = orderId;
				
				if(!TextUtils.isEmpty(url))
				{
					openWapPay(activity, activity.getResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE,
							url);
				}
			}
			else if (channelType.equals("NOW_WEIXIN_SDK")) {
				HookLogger.log("jw", "new params:" + now_params);
				// The result receiver is registered before pay(now_params) is called, so the
				// plugin has somewhere to deliver its result.
				WechatPayPlugin.getInstance().init(activity)
						.setCallResultReceiver(new ReceivePayResult() {
							@Override
							public void onIpaynowTransResult(ResponseParams params) {
								
								// A null response is reported as FAILURE with a generic message.
								if (params == null) {
									if (payCallback != null) {
										payCallback.onPayResult(PayResultCode.FAILURE, "", "支付失败");
									}
									return;
								}
								// "00" gives SUCCESS with orderId, "02" gives FAILURE with a
								// cancel message, and "01", "03" or any other code gives FAILURE
								// with a generic message.
								String respCode = params.respCode;
								HookLogger.log("jw",  "now pay result:" + respCode + "," + params.errorCode + "," + params.respMsg);
								if (respCode.equals("00")) {
									if (payCallback == null) {
										return;
									}
									
									//订单支付成功
									payCallback.onPayResult(PayResultCode.SUCCESS, orderId, "");
									
								} else if (respCode.equals("02")) {
									if (payCallback == null) {
										return;
									}
									// 订单已取消
									payCallback.onPayResult(PayResultCode.FAILURE, "", "支付取消");
									
									
								} else if (respCode.equals("01") || respCode.equals("03")) {
									if (payCallback == null) {
										return;
									}
									// 订单支付失败或支付结果未知
									payCallback.onPayResult(PayResultCode.FAILURE, "", "支付失败");
									
									
								} else {
									if (payCallback != null) {
										payCallback.onPayResult(PayResultCode.FAILURE, "", "支付失败");
									}
									
								}
								
							}
						}).pay(now_params);
			}
		}
		else
		{
			// An empty channel_type, including one caused by a parse failure, falls back to
			// IAppPay with the same transid/appid format as the IPAY_WEIXIN branch.
			if(TextUtils.isEmpty(package_appid))
			{
				package_appid = "3002522565";
			}
			String param = "transid=" + bank_trade_code + "&appid=" + package_appid;
			IAppPay.startPay(activity, param, 403, wxPayResultCallback);
		}
	}
}
