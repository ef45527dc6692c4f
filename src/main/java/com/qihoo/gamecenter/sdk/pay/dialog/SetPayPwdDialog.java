/*
 * show registers a one-shot broadcast receiver whose action is the package name plus
 * set_pwd_caller, then starts QcoinUtil.setMobilePwd with the app id, app key, current qid and the
 * same caller tag. When the result broadcast arrives, the receiver unregisters itself. On success
 * it records the set password in PayPwdState and the pay_pwd_switch pref. It shows a toast and
 * passes set_state to the listener.
 */
package com.qihoo.gamecenter.sdk.pay.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.data.PayPwdState;
import com.qihoo.gamecenter.sdk.pay.util.ActionListener;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * Sets the 6-digit mobile pay password through the wallet library's dialog. Its result
 * (set_state 300 set, 500 failed) goes to the action listener as the action.
 */
public class SetPayPwdDialog {

    private static final String CALLER = "set_pwd_caller";
    private final Activity activity;
    private ActionListener actionListener;

    public SetPayPwdDialog(Activity activity) {
        this.activity = activity;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public void show(boolean isFullScreen) {
        // The action joins the package name with CALLER, the same tag handed to setMobilePwd
        // below.
        IntentFilter filter = new IntentFilter(activity.getPackageName() + CALLER);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first means each registration handles one result; calling show
                // again before a result arrives registers a second receiver.
                activity.unregisterReceiver(this);
                // A missing set_state reads as 0, which, like 500 or any other value but 300,
                // takes the failure branch and still reaches the listener.
                int state = intent.getIntExtra("set_state", 0);
                if (state == 300) {
                    PayPwdState.setPwdState(1);
                    PrefsUtil.putInt(activity, "pay_pwd_switch", 1);
                    ToastHelper.show(activity, "手机支付密码设置成功");
                } else {
                    ToastHelper.show(activity, intent.getStringExtra("error_msg"));
                }
                if (actionListener != null) {
                    actionListener.onAction(state, null);
                }
            }
        };
        // The receiver is registered before the dialog starts, so the result cannot arrive
        // unheard.
        QcoinUtil.registerResultReceiver(activity, receiver, filter);
        QcoinUtil.setMobilePwd(activity, String.valueOf(SdkUtils.getAppId(activity)), SdkUtils.getAppKey(activity),
                LoginState.getQid(), isFullScreen, CALLER, "");
    }
}
