/*
 * Runs the pay page as an activity plugin: run installs a PayControl, which picks what to show
 * from the intent on create and on each new intent, and finishes the activity when nothing
 * applies. An order id goes to PayResultTask; it can come from the intent or from a wap or Heepay
 * pay the player returns from. A paid order, or a successful recharge, goes to PayPwdInfoTask and
 * then to the success panel and the ad; any other outcome goes to the failure panel. payResult and
 * orderId, set along this path, are what the panel's close action sends back to the caller.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.task.ApiTask;
import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.RechargeContentView;
import com.qihoo.gamecenter.sdk.pay.ad.PaySuccAdHelper;
import com.qihoo.gamecenter.sdk.pay.component.LoadingOverlay;
import com.qihoo.gamecenter.sdk.pay.data.PayPwdState;
import com.qihoo.gamecenter.sdk.pay.task.PaidInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.PayPwdInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.PayResultTask;
import com.qihoo.gamecenter.sdk.pay.task.QcoinRechargeTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay page (ContainerActivity, an intent without function_code). By the intent:
 * action_code 4009911 (login expired) opens the login screen; "account_setting" "pay_pwd" or
 * "recharge" shows that settings page; "order_id" shows the order's pay result; "isRecharge" with
 * "amount" recharges through the wallet library. A paid order shows the result panel with its
 * guides and the post-pay ad; the panel's 0xff05 answers the caller {"error_code":0|1,"order_id"}.
 */
public class APayContainer implements PluginLauncher.ActivityPlugin {

    /** The order paid on a wap page, read when the player comes back. */
    public static String wapOrderId;

    /** The order paid through the Heepay plugin, read when the player comes back. */
    public static String heepayOrderId;

    /**
     * Android requires requestWindowFeature before any setContentView, and the installed control's
     * open() sets the content view, so this call comes first.
     */
    @Override
    public void run(ActivityHost host, Intent intent) {
        ((Activity) host).requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ActivityControlHost) host).setActivityControl(new PayControl(host, intent));
    }

    static class PayControl extends BaseActivityControl implements ActionListener, PaidInfoTask.Listener {
        private final Activity activity;
        private Intent intent;
        private String orderId;
        /**
         * Starts at 1, so closing before any outcome is shown reports error_code 1. show
         * overwrites it with 0 or 1.
         */
        private int payResult = 1;
        /**
         * Set only on the isRecharge path, and kept so that onDestroyControl can unregister its
         * result receiver.
         */
        private QcoinRechargeTask recharge;

        PayControl(ActivityHost host, Intent intent) {
            super(host);
            this.activity = (Activity) host;
            this.intent = intent;
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            // When open returns false the activity finishes, so an intent with nothing to show
            // does not leave an empty page.
            if (!open(intent)) {
                activity.finish();
            }
        }

        @Override
        public void onNewIntentControl(Intent newIntent) {
            // open replaces the stored intent, so later reads of qid, token and account_setting
            // use the newest request.
            if (!open(newIntent)) {
                activity.finish();
            }
        }

        /** A pay page (not a settings page) resolves the order the player comes back from. */
        @Override
        public void onResumeControl() {
            // Settings pages skip this and leave the static order ids for a later pay page.
            if (intent.hasExtra("account_setting")) {
                return;
            }
            // If both ids are set, the wap order is used. Both statics are cleared before the
            // query, so another resume does not query the same order again.
            String returned = wapOrderId != null ? wapOrderId : heepayOrderId;
            wapOrderId = heepayOrderId = null;
            if (returned != null) {
                orderId = returned;
                onQueryPaidInfo();
            }
        }

        @Override
        public void onDestroyControl() {
            if (recharge != null) {
                recharge.unregisterResultReceiver();
            }
        }

        /** false: nothing to show. */
        private boolean open(Intent intent) {
            this.intent = intent;
            // Login expired: the login screen is dispatched, and the false return finishes this
            // page.
            if (intent.getIntExtra("action_code", 0) == 4009911) {
                Intent login = new Intent();
                login.putExtra("function_code", 257);
                LoginChecker.dispatch(activity, login, null);
                return false;
            }
            // The branches are checked in order: account_setting comes before order_id, and
            // order_id comes before isRecharge.
            String page = intent.getStringExtra("account_setting");
            if ("pay_pwd".equals(page)) {
                activity.setContentView(new PayPwdManageView(activity, intent));
            } else if ("recharge".equals(page)) {
                activity.setContentView(new RechargeContentView(activity, intent));
            } else if (!TextUtils.isEmpty(intent.getStringExtra("order_id"))) {
                orderId = intent.getStringExtra("order_id");
                onQueryPaidInfo();
            } else if (intent.getBooleanExtra("isRecharge", false)) {
                recharge = new QcoinRechargeTask(activity, intent);
                // The trade id becomes the order id. Only code 65313 leads to paid, called with
                // null, which skips the server query, so the ad helper gets no Result. Any other
                // code shows the failure panel.
                recharge.setCallback(new PayCallback() {
                    @Override
                    public void onResult(int code, Object data, String tradeId) {
                        orderId = tradeId;
                        if (code == 65313) {
                            paid(null);
                        } else {
                            show(1, "充值失败", "");
                        }
                    }
                });
                // The callback is set before createOrder, so the order's outcome reaches it.
                recharge.createOrder();
            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onQueryPaidInfo() {
            // The overlay stays up until the task answers; both branches dismiss it first.
            LoadingOverlay.INSTANCE.show(activity, "正在查询支付结果...");
            new PayResultTask(activity, new TaskCallbacks.OnResult() {
                @Override
                public void onResult(int errorCode, String errorMsg, Object result) {
                    LoadingOverlay.INSTANCE.dismiss();
                    PayResultTask.Result r = (PayResultTask.Result) result;
                    // A null result from a failed request and an unpaid order both show the
                    // failure panel. When a Result exists, its server message is shown instead of
                    // the task's errorMsg.
                    if (r != null && r.isPaid()) {
                        paid(r);
                    } else {
                        show(1, "支付未完成", r != null ? r.getMessage() : errorMsg);
                    }
                }
            }).execute(intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"), orderId);
        }

        /** Loads the password state for the guides, then shows success and the ad. */
        private void paid(final PayResultTask.Result result) {
            // The success panel waits for this answer. The password info is saved only when both
            // code and info say it is valid, and success is shown either way.
            new PayPwdInfoTask(activity, new ApiTask.Callback() {
                @Override
                public void onPwdInfo(int code, String msg, PayPwdInfoTask.PwdInfo info) {
                    if (code == 0 && info.isValid()) {
                        PayPwdState.save(activity, info);
                    }
                    show(0, "支付成功", "");
                    PaySuccAdHelper.onPaySuccess(result, activity, intent);
                }

                @Override
                public void onResult(int code, String msg, Object info) {
                    onPwdInfo(code, msg, (PayPwdInfoTask.PwdInfo) info);
                }
            }).execute(intent.getStringExtra("qihoo_user_id"), intent.getStringExtra("access_token"),
                    "" + PayPwdState.getPwdState());
        }

        /**
         * payResult is set before the panel appears, so a close action reports the outcome on
         * screen. Each call replaces the whole content view with a new PayFloatResponse.
         */
        private void show(int code, String title, String msg) {
            payResult = code;
            PayFloatResponse response = new PayFloatResponse(activity, intent, null);
            View view = response.createView(Gravity.CENTER_HORIZONTAL);
            response.setActionListener(this);
            activity.setContentView(view);
            response.showResponse(code, title, msg, this);
        }

        @Override
        public void onAction(int action, View button, Object... args) {
            // Only the close action (0xff05) answers the caller, for example with
            // {"error_code":0,"order_id":"A1"} after a paid order. JSONObject.put with a null
            // orderId removes the key, so order_id is then left out. The activity finishes
            // afterwards.
            if (action == 0xff05) {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("error_code", payResult).put("order_id", orderId);
                } catch (JSONException e) {
                    // not with these values
                }
                ((ActivityControlHost) activity).execCallback(answer.toString());
                activity.finish();
            }
        }
    }
}
