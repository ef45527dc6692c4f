/*
 * Starts a Qcoin recharge order through QcoinUtil and reports its outcome through a broadcast.
 * createOrder reads the login cookies plus the user id, amount and game balance from the Intent,
 * registers a receiver on an action built from the package name and starts the order process. The
 * receiver either opens ContainerActivity for error code 1008 or maps the order state to a
 * PayCallback result code, and it unregisters itself after any broadcast. unregisterResultReceiver
 * can also be called when no result arrives. The Context must be an Activity, since the
 * constructor casts it.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.zentero.qcoinpay.QcoinUtil;

public class QcoinRechargeTask {
    private Activity activity;
    
    private Intent intent;
    
    private String qCookie;

    private String tCookie;
    
    private ResultReceiver resultReceiver;
    
    private PayCallback callback;

    public QcoinRechargeTask(Context context, Intent intent) {
        this.activity = (Activity) context;
        this.intent = intent;
        // Sets the resource path for QcoinUtil before any order is created; the path includes the
        // SDK version code.
        QcoinUtil.setResFullPath("360sdk_res/res_"+SDKVersion.SDK_NEW_VERSION_CODE+"_7.dat");
    }
    
    /**
     * Converts an amount in hundredths to a decimal string: "1234" gives "12.34", "100" gives
     * "1.0".
     */
    private String formatAmount(String amount){
        return String.valueOf(Math.round(SdkUtils.parseLong(amount)) / 100.0);
    }
    
    /** Also for the page's destroy, when no result came. */
    public void unregisterResultReceiver() {
        // The field is cleared only after a successful unregister; if unregistering throws, it
        // stays set and a later register call creates no new receiver.
        if (resultReceiver != null) {
            try {
                activity.unregisterReceiver(resultReceiver);
                resultReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    private void registerResultReceiver(String actionSuffix) {
        // At most one receiver is kept, so a repeated call while one is registered does nothing;
        // the action is the package name followed directly by the suffix, e.g. "a.b" and
        // "mg_is_caller" give "a.bmg_is_caller".
        if (resultReceiver == null) {
            try {
                IntentFilter filter = new IntentFilter(activity.getPackageName() + actionSuffix);
                resultReceiver = new ResultReceiver();
                QcoinUtil.registerResultReceiver(activity, resultReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
                resultReceiver = null;
            }
        }
    }
    
    /**
     * 创建订单
     */
    public void createOrder() {
    	// A null cookie array ends the call with a toast before any receiver is registered or
    	// order started.
    	String [] cookies = LoginState.getQtCookies();
    	if(cookies==null){
    		PayLog.d("GetRechargeQcoinOrderTask", "qtCookies is null");
    		ToastHelper.show(activity, "信息获取失败");
    		return;
    	}
    	// Each cookie drops its first two characters; an empty entry leaves the field at its
    	// earlier value, which is null at first.
    	if (!TextUtils.isEmpty(cookies[0])) {
    		qCookie = cookies[0].substring(2);
    	}
    	if (!TextUtils.isEmpty(cookies[1])) {
    		tCookie = cookies[1].substring(2);
    	}
    	String qid = intent.getStringExtra("qihoo_user_id");
    	String payAmount = intent.getStringExtra("amount");
    	String gameBalance = intent.getStringExtra("app_ext_2");
    	// The receiver is registered before the order process starts, with the same suffix that is
    	// also passed to createOrderProcess.
    	registerResultReceiver("mg_is_caller");
    	QcoinUtil.createOrderProcess(activity, formatAmount(payAmount), gameBalance, "", "", qid, qCookie, tCookie, "mg_is_caller", "正在提交支付信息，请不要退出...");
    }
    
    /**
     * 结果接收器
     * 
     */
    class ResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String pcErrorCode = bundle.getString("pc_error_code");
            String ucErrorCode = bundle.getString("uc_error_code");
            String errorMsg = bundle.getString("error_msg");
            
            int resultCode;
            PayLog.e("GetRechargeQcoinOrderTask", "SetResultReceiver mPCErrorCode " + pcErrorCode);
            PayLog.e("GetRechargeQcoinOrderTask", "SetResultReceiver mUCErrorCode " + ucErrorCode);
            PayLog.e("GetRechargeQcoinOrderTask", "SetResultReceiver mErrorMsg " + errorMsg);
            // Error code 1008 opens ContainerActivity as single-top with action code 4009911
            // instead of reporting to the callback.
            if ("1008".equals(pcErrorCode)) {
                Intent containerIntent = new Intent();
                containerIntent.putExtra("action_code", 4009911);
                containerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                containerIntent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(containerIntent);
            } else {
                int createOrderState = bundle.getInt("create_order_state");
                String tradeID = bundle.getString("qcoin_trade_id");
                PayLog.d("GetRechargeQcoinOrderTask", "createorderState:" + createOrderState);
                // State 0 reports nothing; 1100 maps to 65313 and any other non-zero state to
                // 65314, each sent with the trade id.
                if (createOrderState != 0) {
                    if (createOrderState == 1100) {
                        resultCode = 65313;
                    } else {
                        resultCode = 65314;
                    }
                    PayLog.d("GetRechargeQcoinOrderTask", "tradeID:" + tradeID);
                    PayLog.d("GetRechargeQcoinOrderTask", "keyCode:" + resultCode);
                    if (callback != null) {
                        callback.onResult(resultCode, null, tradeID);
                    }
                }
            }
            // Runs for every broadcast, so the receiver handles one result and is then removed.
            unregisterResultReceiver();
        }

    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

}
