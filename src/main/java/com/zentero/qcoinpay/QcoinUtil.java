package com.zentero.qcoinpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.zentero.framework.net.http.HttpHelper;
import com.zentero.qcoinpay.common.ServerUrls;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The library's entry for the SDK. Each flow answers its caller with a broadcast of action
 * "<package><caller>" carrying pc_error_code and error_msg on a server error, and
 * create_order_state (1100 paid, 1200 not), man_state (700 set, 800 cleared) or set_state (300 set,
 * 500 failed).
 */
public class QcoinUtil {

	private static String resFullPath = "";

	/** The library's packed resources (an asset path); the pay screen gets its folder. */
	public static void setResFullPath(String path) {
		resFullPath = path;
	}

	/** Logs the URL and answer of each request. */
	public static void setDebugUrl(boolean debug) {
		HttpHelper.logUrls = debug;
	}

	/** Creates a wallet-coin order for the logged-in user (Q/T cookies) and opens its pay screen. */
	public static void createOrderProcess(final Activity activity, String amount, String gameBalance,
			String appId, String appKey, String qid, String qCookie, String tCookie,
			final String caller, String progressMsg) {
		final ProgressDialog progress = ProgressDialog.show(activity, null, progressMsg, true, false);
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("amount", amount);
		params.put("game_balance", gameBalance);
		params.put("app_id", appId);
		params.put("app_key", appKey);
		params.put("qid", qid);
		params.put("q", qCookie);
		params.put("t", tCookie);
		post(activity, ServerUrls.CREATE_ORDER, params, new HttpHelper.Callback() {
			@Override
			public void onResult(int stateCode, JSONObject json) {
				progress.dismiss();
				JSONObject record = json == null ? null : json.optJSONObject("record");
				if (record != null && "0000".equals(json.optString("result_code"))) {
					Intent intent = new Intent(activity, QcoinActivity.class);
					intent.putExtra("token", record.optString("token"));
					intent.putExtra("seckey", record.optString("seckey"));
					intent.putExtra("qcoin_trade_id", record.optString("mer_trade_code"));
					intent.putExtra("basefolder_load", new File(resFullPath).getParent());
					intent.putExtra("caller", caller);
					activity.startActivity(intent);
				} else {
					sendResult(activity, caller, result(json, "create_order_state", 1200));
				}
			}
		});
	}

	/** The mobile pay password manager: set it (man_state 700) or, when one is set, clear it (800). */
	public static void gotoMobilePwdManage(Activity activity, String userId, String pcToken,
			String ucToken, boolean hasPwd, String caller) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("qid", userId);
		params.put("q", pcToken);
		params.put("t", ucToken);
		mobilePwdDialog(activity, params, caller, "man_state", 700, hasPwd ? 800 : 0, 0);
	}

	/** Sets the mobile pay password of the user uin (set_state 300, or 500 on failure). */
	public static void setMobilePwd(Activity activity, String appId, String appKey, String uin,
			boolean isFullScreen, String caller, String extra) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("app_id", appId);
		params.put("app_key", appKey);
		params.put("qid", uin);
		params.put("ext", extra);
		mobilePwdDialog(activity, params, caller, "set_state", 300, 0, 500);
	}

	private static void mobilePwdDialog(final Activity activity, final Map<String, String> params,
			final String caller, final String stateKey, final int setState, final int clearState,
			final int failState) {
		final EditText input = new EditText(activity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setHint("请输入6位数字手机支付密码");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("手机支付密码")
				.setView(input).setNegativeButton("取消", null)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						params.put("action", "set");
						params.put("password", input.getText().toString());
						sendMobilePwd(activity, params, caller, stateKey, setState, failState);
					}
				});
		if (clearState != 0) {
			builder.setNeutralButton("关闭密码", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					params.put("action", "clear");
					sendMobilePwd(activity, params, caller, stateKey, clearState, failState);
				}
			});
		}
		builder.show();
	}

	private static void sendMobilePwd(final Activity activity, Map<String, String> params,
			final String caller, final String stateKey, final int okState, final int failState) {
		post(activity, ServerUrls.MOBILE_PWD, params, new HttpHelper.Callback() {
			@Override
			public void onResult(int stateCode, JSONObject json) {
				boolean ok = json != null && "0000".equals(json.optString("result_code"));
				sendResult(activity, caller, ok ? result(null, stateKey, okState) : result(json, stateKey, failState));
			}
		});
	}

	private static void post(Activity activity, String url, Map<String, String> params, HttpHelper.Callback callback) {
		new HttpHelper().createRequest(activity, HttpHelper.HttpMethod.POST, url, params, null,
				callback, true, Config.connectTimeout, Config.readTimeout).execute();
	}

	/** The state, with the server's error code and message when it answered one. */
	private static Bundle result(JSONObject error, String stateKey, int state) {
		Bundle result = new Bundle();
		result.putInt(stateKey, state);
		if (error != null) {
			result.putString("pc_error_code", error.optString("result_code"));
			result.putString("error_msg", error.optString("result_msg"));
		}
		return result;
	}

	/**
	 * Registers a receiver of this app's own result broadcasts so that no other app delivers to it:
	 * not exported from Android 13, and before it behind a permission that the manifest declares
	 * at signature level.
	 */
	public static void registerResultReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	static void sendResult(Context context, String caller, Bundle result) {
		Intent intent = new Intent(context.getPackageName() + caller);
		intent.setPackage(context.getPackageName());
		intent.putExtras(result);
		context.sendBroadcast(intent);
	}
}
