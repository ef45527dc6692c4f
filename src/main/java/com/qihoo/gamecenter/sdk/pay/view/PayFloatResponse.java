/*
 * Builds and drives the screen shown after a payment ends: a title, a banner strip and a
 * PayResponseContent body stacked in one vertical root layout. createView must run before the
 * other methods, because showResponse, refreshPwdState and the two add helpers all use the views
 * it creates. After a successful payment, showResponse may hide the body and, depending on stored
 * preferences, append a guide for setting a payment password or a password-free limit. The limit
 * guide sends a PayPwdLimitTask built from values in the launching Intent. The finishing paths of
 * both guides report action 0xff05 to the listener inherited from BasePayView.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView;
import com.qihoo.gamecenter.sdk.pay.component.BasePayView;
import com.qihoo.gamecenter.sdk.pay.component.GuideSettingPwdView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingOverlay;
import com.qihoo.gamecenter.sdk.pay.component.PayResponseContent;
import com.qihoo.gamecenter.sdk.pay.dialog.SetPayPwdDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.data.PayPwdState;
import com.qihoo.gamecenter.sdk.pay.task.PaidInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.PayPwdLimitTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;

public class PayFloatResponse extends BasePayView {
    private TextView titleView;
    private View bannerView;
    private PayResponseContent contentView;
    private LinearLayout rootLayout;
    private LinearLayout pwdSetLayout;
    private LinearLayout limitSetLayout;
    /**
     * Static, so every instance shares it. It is set true when a success result is shown and false
     * whenever a guide replaces that result; nothing in this class reads it.
     */
    public static boolean responseShown;
    /**
     * Non-null only while a limit request is waiting for its answer. The callback clears it, which
     * lets a later request through.
     */
    private PayPwdLimitTask pwdLimitTask;
    /**
     * Supplies the user id, access token, password token and order-source extras read by the
     * methods below.
     */
    private Intent intent;
    private String payParam;
    public PayFloatResponse(Activity activity, Intent intent,String payParam) {
        super(activity, intent);
        this.payParam=payParam;
        this.intent = intent;
    }

    private void setPayPwdLimit(final PayPwdLimitSetView view) {
        // The multiplication runs in long arithmetic. For example, a limit of 200 gives 20000,
        // which is the value sent to the task and saved under pay_pwd_limit.
        final long amount = view.getLimit() * 100L;

        // The extras are passed to the task as read, including when they are absent and null.
        String userId = intent.getStringExtra("qihoo_user_id");
        String accessToken = intent.getStringExtra("access_token");
        String pwdToken = intent.getStringExtra("pwd_token");
        // At most one limit request at a time; while one is waiting for its answer, later calls
        // return here without sending anything.
        if (pwdLimitTask != null) {
            return;
        }

        pwdLimitTask = new PayPwdLimitTask(activity, new TaskCallbacks.OnResult() {

            @Override
            public void onResult(final int errorCode, final String errorMsg, final Object msg) {
                // The overlay was shown by the back button before this request began. Clearing the
                // task here, whatever the outcome, lets a later click send again.
                LoadingOverlay.INSTANCE.dismiss();
                pwdLimitTask = null;

                // A non-zero code shows the task's own message and stores nothing.
                if (errorCode != 0) {
                    ToastHelper.show(activity, errorMsg);
                } else {
                    // Success needs both a result object and isSuccess. The switch is then
                    // recorded in PayPwdState and in the preferences that refreshPwdState reads,
                    // so the limit guide is not offered again.
                    if (msg != null && ((PayPwdLimitTask.Result) msg).isSuccess()) {
                        if (SdkUtils.isStatEnabled(activity)) {
                            QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_open_limit",null);
                        }
                        ToastHelper.show(activity, "您的小额免密支付已开启");
                        PayPwdState.setLimitSwitchOn(true);
                        PrefsUtil.putBoolean(activity, "pay_pwd_limit_switch", true);
                        PrefsUtil.putLong(activity, "pay_pwd_limit", amount);
                    } else {
                        ToastHelper.show(activity, "安全额度设置失败");
                    }
                }

                // The listener is told on every outcome, success or failure.
                if (actionListener != null) {
                    actionListener.onAction(0xff05, null);
                }
            }
        });
        // The arguments go in a fixed order: user id, access token, amount as text, "Y", password
        // token.
        pwdLimitTask.execute(userId, accessToken, String.valueOf(amount), "Y", pwdToken);
    }

    private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }


    /**
     * Compares the order_source_real extra with the exact string "1"; showResponse uses this to
     * pick the back-button text.
     */
    private boolean isOrderSourceGame() {
        return "1".equals(intent.getStringExtra("order_source_real"));
    }
    private boolean isOrderSourceCoupon() {
        return "2".equals(intent.getStringExtra("order_source_real"));
    }

    /**
     * Any earlier password guide is removed first, so repeated calls leave one copy. The new
     * container is appended at the end of rootLayout, below the hidden content.
     */
    private void addPwdSetView() {
        if (pwdSetLayout != null) {
            rootLayout.removeView(pwdSetLayout);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = SdkUtils.dip2px(activity, 20.0f);

        params.gravity = Gravity.CENTER_HORIZONTAL;

        pwdSetLayout = new LinearLayout(activity);
        pwdSetLayout.setOrientation(LinearLayout.VERTICAL);
        pwdSetLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        pwdSetLayout.setLayoutParams(params);
        rootLayout.addView(pwdSetLayout);

        int spacing = SdkUtils.dip2px(activity, 16);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = spacing;
        params.topMargin = params.bottomMargin = spacing;

        GuideSettingPwdView setPwdView = new GuideSettingPwdView(activity, intent, 1, new GuideSettingPwdView.Callback() {
            @Override
            public void onSetPwdClick() {
                // Without a network, only a toast appears and the dialog is not opened.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastHelper.show(activity, "请检查您的网络是否可用");
                    return;
                }

                if(SdkUtils.isStatEnabled(activity)) {
                    QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_set_mobile_password_click",null);
                }

                SetPayPwdDialog setPayPwdDialog = new SetPayPwdDialog(activity);
                // Whatever action the dialog reports is forwarded as 0xff05 with no arguments.
                setPayPwdDialog.setActionListener(new ActionListener() {
                    @Override
                    public void onAction(int action, View button, Object... args) {
                        if (actionListener != null) {
                            actionListener.onAction(0xff05, null);
                        }
                    }
                });
                setPayPwdDialog.show(false);
            }

            @Override
            public void onBackClick() {
                // Going back from the password guide also ends with 0xff05.
                if(SdkUtils.isStatEnabled(activity)) {
                    QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_back_click",null);
                }
                if (actionListener != null) {
                    actionListener.onAction(0xff05, null);
                }
            }
        });
		pwdSetLayout.addView(setPwdView, params);
    }

    /**
     * Like addPwdSetView, this replaces any earlier limit container and appends the new one,
     * holding the limit picker and a back button.
     */
    private void addPwdLimitView() {
        if (limitSetLayout != null) {
            rootLayout.removeView(limitSetLayout);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_HORIZONTAL;

        limitSetLayout = new LinearLayout(activity);
        limitSetLayout.setOrientation(LinearLayout.VERTICAL);
        limitSetLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        limitSetLayout.setLayoutParams(params);
        rootLayout.addView(limitSetLayout);

        int spacing = SdkUtils.dip2px(activity, 16);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = spacing;


        final PayPwdLimitSetView limitSetView = new PayPwdLimitSetView(activity);
        limitSetView.setParams(false, 20000, null);
		limitSetLayout.addView(limitSetView, params);


        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SdkUtils.dip2px(activity, 40f));
        params.bottomMargin = spacing;
        params.leftMargin = SdkUtils.dip2px(activity, 20);
        params.rightMargin = SdkUtils.dip2px(activity, 20);

        Button backButton = new Button(activity);
        backButton.setTextColor(Color.BLACK);
        backButton.setText("返回游戏");
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleTextSize(activity, 14));
        PayResources.getInstance(activity).setBackgroundSelector(backButton, 0xc000009a, 0xc000009c, 0xc000009b);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A changed limit shows the overlay and sends the request. The request's callback
                // dismisses the overlay and notifies the listener.
                if (limitSetView.isLimitChanged()) {
                    LoadingOverlay.INSTANCE.show(activity, "正在设置,请稍后...");
                    setPayPwdLimit(limitSetView);
                } else {

                        // An unchanged limit closes at once. The stat event is recorded only when
                        // a listener is present.
                        if (actionListener != null) {
                            actionListener.onAction(0xff05, null);
                            if(SdkUtils.isStatEnabled(activity)) {
                                QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_not_modify_limit_back_click",null);
                            }
                        }

                }
            }
        });
        limitSetLayout.addView(backButton, params);
    }

    /**
     * Replaces the result content with a guide to set a payment password
     * or a small-amount password-free limit when none is set yet.
     */
    private void refreshPwdState() {

        // A pay_pwd_switch value of 1 counts as a password being set; any other value, including
        // the stored default, leads to the password guide.
        int isSetPwd = PrefsUtil.getInt(activity, "pay_pwd_switch");
        boolean isSetLimit = PrefsUtil.getBoolean(activity, "pay_pwd_limit_switch");

        PayLog.debug("PayFloatResponse","PreferenceUtils.isSetPwd:"+isSetPwd);
        PayLog.debug("PayFloatResponse","PreferenceUtils.isSetLimit:"+isSetLimit);

        // With the guide disabled, nothing changes. With a password and a limit both set, the
        // result stays visible. With a password but no limit, the limit guide replaces the result.
        // With no password, the password guide replaces it, whatever the limit.
        if (PayPwdState.isGuideEnabled()) {

            if (isSetPwd == 1) {
                if (!isSetLimit) {
                    contentView.setVisibility(View.GONE);
                    addPwdLimitView();
                    responseShown = false;
                }
            } else {
                contentView.setVisibility(View.GONE);
                addPwdSetView();
                responseShown = false;
            }
        }

    }


    @Override
    public View.OnClickListener getOnClickListener() {
        // This view supplies no click handler of its own.
        return null;
    }

    /**
     * Only codes 0 and 1 are handled; any other code leaves the views untouched. Code 0 also
     * recolours the banner and may swap in a guide. Code 1 passes paidInfoListener on to the
     * content.
     */
    public void showResponse(int errorCode, String title, String msg, PaidInfoTask.Listener paidInfoListener) {
        switch (errorCode) {
            case 0: {
                responseShown = true;
                // The title is shown with one leading space.
                titleView.setText(" " + title);
                contentView.setContent(errorCode, msg, null);
                bannerView.setBackgroundColor(0xff85c44f);
                contentView.setVisibility(View.VISIBLE);
                refreshPwdState();
                break;
            }
            case 1: {
                titleView.setText(" " + title);
                contentView.setContent(errorCode, msg, paidInfoListener);
                contentView.setVisibility(View.VISIBLE);

                // An order that names no source goes back to the game too.
                if (isOrderSourceGame() || TextUtils.isEmpty(intent.getStringExtra("order_source_real"))) {
                    contentView.setBackToGame("返回游戏");
                }else if(isOrderSourceCoupon()){
                    contentView.setBackToGame( "返回代金券商城");
                }else {
                    // Any other source value, such as "3", gets the plain back label.
                    contentView.setBackToGame("返回");
                }


                break;
            }
        }
    }

    /**
     * createView does not pass the listener to contentView. If this runs before createView,
     * contentView is still null and never receives the listener, so createView has to come first.
     */
    @Override
    public void setActionListener(ActionListener listener) {
        super.setActionListener(listener);
        if (contentView != null) {
            contentView.setActionListener(listener);
        }
    }

    @Override
    public View createView(int gravity) {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        final int spacing = SdkUtils.dip2px(activity, 12);
        LinearLayout.LayoutParams params = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = spacing;
        titleView = new TextView(activity);
        titleView.setLayoutParams(params);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextColor(0xff666666);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleTextSize(activity, 20));
        titleView.setSingleLine();
        rootLayout.addView(titleView);
        params = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = spacing;
        bannerView = new View(activity);
        bannerView.setLayoutParams(params);
        // This resource background stays unless a success result replaces it with a solid colour.
        PayResources.getInstance(activity).setBackground(bannerView, 0xc00000df);
        rootLayout.addView(bannerView);
        params = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = spacing;
        params.bottomMargin = spacing;
        contentView = new PayResponseContent(activity);
        contentView.setLayoutParams(params);
        contentView.setup(gravity);
        rootLayout.addView(contentView);

        return rootLayout;
    }

    @Override
    public void release() {

    }




}
