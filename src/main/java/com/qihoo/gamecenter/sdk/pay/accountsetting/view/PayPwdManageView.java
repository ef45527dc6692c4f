/*
 * Loads the user's payment-password settings, hands password management to QcoinUtil and keeps the
 * outcome in PayPwdState and preferences. The constructor builds an empty vertical root and calls
 * loadPayPwdInfo. The PayPwdInfoTask callback copies the server values into the fields,
 * PayPwdState and PrefsUtil, then calls refreshPwdState. refreshPwdState registers
 * SetResultReceiver for the package name plus "mg_is_caller" and calls
 * QcoinUtil.gotoMobilePwdManage; when the stored state is not 1, it also shows a row that opens
 * SetPayPwdDialog. The receiver applies one result broadcast to PayPwdState, or starts a container
 * activity, and then unregisters itself.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.task.ApiTask;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.PluginLog;
import com.qihoo.gamecenter.sdk.pay.data.PayPwdState;
import com.qihoo.gamecenter.sdk.pay.dialog.SetPayPwdDialog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.PayPwdInfoTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionListener;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.component.LoadingOverlay;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

public class PayPwdManageView extends LinearLayout
{
  /**
   * Cast from the constructor's context, so the view must be built with an Activity; it supplies
   * the package name, the preferences and the activity starts.
   */
  private Activity activity;

  private LinearLayout settingLayout;
  private Intent accountIntent;
  private PayResources resHelper;
  private PayPwdInfoTask loadTask;

  /**
   * Held as the server amount divided by 100. It stays 200 until a valid response arrives, and
   * refreshPwdState rebuilds it the same way.
   */
  private long limitAmount = 200L;
  private boolean limitSwitchOn;
  /**
   * Raw type holding Long values, each a positive server amount divided by 100: {0, 10000, 20000}
   * gives [100, 200]. It is set to null when the server sends no amounts.
   */
  private List limitAmounts;
  private boolean pwdSwitchOn;
  private ActionListener btnClickListener;
  /**
   * Non-null only between a successful registerResultReceiver and the next
   * unregisterResultReceiver.
   */
  private SetResultReceiver resultReceiver;
  private LinearLayout rootLayout;
  private String ucToken;
  private String pcToken;

  /**
   * Used only through this(context) by the public constructor.
   */
  private PayPwdManageView(Context context)
  {
    super(context);
  }

  /**
   * The intent must carry the "qihoo_user_id" and "access_token" extras read by loadPayPwdInfo,
   * which starts at once through initView.
   */
  public PayPwdManageView(Context context, Intent intent)
  {
    this(context);
    this.activity = ((Activity)context);
    this.accountIntent = intent;
    this.resHelper = PayResources.getInstance(context);
    initView();
  }

  // Listens for the result broadcast sent under the package name plus the given suffix
  private void registerResultReceiver(String actionSuffix)
  {
    // A receiver that is already registered is kept, so repeated refreshPwdState calls register
    // only one. After a failure the field is null again and the next call retries.
    if (this.resultReceiver == null)
      try
      {
        IntentFilter filter = new IntentFilter(this.activity.getPackageName() + actionSuffix);
        this.resultReceiver = new SetResultReceiver();
        // Other apps can't deliver to this receiver.
        QcoinUtil.registerResultReceiver(this.activity, this.resultReceiver, filter);
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        this.resultReceiver = null;
        return;
      }
  }

  private void initView()
  {
    // Fills its parent; the content lives in rootLayout, so addSetPwdItem can clear and rebuild it
    // without touching this view.
    setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setBackgroundColor(-657420);
    this.rootLayout = new LinearLayout(this.activity);
    this.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    this.rootLayout.setOrientation(LinearLayout.VERTICAL);
    addView(this.rootLayout);
    PayLog.debug("PayPwdManageView","是否设置密码" + PayPwdState.getPwdState());
    // The load starts during construction, before the view is attached.
    loadPayPwdInfo();
  }

  private void unregisterResultReceiver()
  {
    // Clearing the field after success turns later calls into no-ops, so the receiver's own call
    // and the detach call don't unregister twice. After a failure the field stays set.
    if (this.resultReceiver != null)
      try
      {
        this.activity.unregisterReceiver(this.resultReceiver);
        this.resultReceiver = null;
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
  }

  /** The page goes with its activity: a result that has not come is no longer awaited. */
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    unregisterResultReceiver();
  }

  private void addSetPwdItem()
  {
    // Clearing first makes each call replace the row instead of stacking a second one.
    this.rootLayout.removeAllViews();
    this.settingLayout = new LinearLayout(this.activity);
    this.settingLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    this.settingLayout.setOrientation(LinearLayout.VERTICAL);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, SdkUtils.dipToPixels(activity, 50));
    layoutParams.topMargin = SdkUtils.dipToPixels(activity, 10);
    layoutParams.leftMargin = SdkUtils.dipToPixels(activity, 25);
    layoutParams.rightMargin = SdkUtils.dipToPixels(activity, 25);
    RelativeLayout itemLayout = new RelativeLayout(this.activity);
    itemLayout.setLayoutParams(layoutParams);
    itemLayout.setGravity(Gravity.CENTER_VERTICAL);
    itemLayout.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Whatever action the dialog reports, the page reruns refreshPwdState from PayPwdState,
        // which re-registers the receiver and calls gotoMobilePwdManage again.
        SetPayPwdDialog dialog = new SetPayPwdDialog(activity);
        dialog.setActionListener(new ActionListener()
        {

          @Override
          public void onAction(int position, View obj, Object... args)
          {
            // PayPwdState keeps the raw server amount, which is the unit refreshPwdState divides
            // by 100.
            refreshPwdState(PayPwdState.isLimitSwitchOn(), PayPwdState.getLimitAmount());
          }
        });
        dialog.show(false);
      }
    });

    this.resHelper.setBackgroundSelector(itemLayout, -1073741655, -1073741654, -1073741655);

    TextView descView = new TextView(this.activity);
    descView.setPadding(SdkUtils.dipToPixels(activity, 25), SdkUtils.dipToPixels(activity, 16), SdkUtils.dipToPixels(activity, 25), 0);
    descView.setTextColor(0xff666666);
    descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleValue(activity, 14.0F));
    descView.setText("用于手机支付的6位数字密码，在使用银行卡和 360 币支付时需要验证，提升支付安全性");
    this.settingLayout.addView(descView);

    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    titleParams.leftMargin = SdkUtils.dipToPixels(activity, 15);
    TextView title = new TextView(activity);
    title.setText("设置手机支付密码");
    title.setTextColor(0xff000000);
    title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleValue(activity, 16.0F));
    itemLayout.addView(title, titleParams);

    RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    arrowParams.rightMargin = SdkUtils.dipToPixels(activity, 15);
    TextView arrow = new TextView(activity);
    arrow.setText(">");
    arrow.setTextColor(0xff000000);
    arrow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleValue(activity, 16.0F));
    itemLayout.addView(arrow, arrowParams);


    this.settingLayout.addView(itemLayout);
    rootLayout.addView(settingLayout);
  }

  public void loadPayPwdInfo()
  {
    // The overlay is dismissed in the callback on every outcome, success or failure.
    LoadingOverlay.INSTANCE.show(this.activity, "数据加载,请稍候...");
    String userId = this.accountIntent.getStringExtra("qihoo_user_id");
    String accessToken = this.accountIntent.getStringExtra("access_token");
    this.loadTask = new PayPwdInfoTask(this.activity, new ApiTask.Callback()
    {
      public void onPwdInfo(int code, String msg, PayPwdInfoTask.PwdInfo info)
      {
        // A non-zero code or a null info only shows a toast, and an invalid info leaves the fields
        // at their earlier values; either way the refresh below still runs.
        if ((code == 0) && (info != null))
        {
          if ((info != null) && (info.isValid()))
          {
            // Integer division drops the remainder: 12345 becomes 123.
            PayPwdManageView.this.limitAmount = (info.getLimitAmount() / 100L);
            PayPwdManageView.this.limitSwitchOn = info.isLimitSwitchOn();
            PayPwdManageView.this.pwdSwitchOn = info.isPwdSet();
            long[] amountArray = info.getLimitAmounts();
            List amounts = null;
            if ((amountArray != null) && (amountArray.length != 0))
            {
              amounts = new ArrayList();
              for (int i = 0; i < amountArray.length; i++)
              {
                long amount = amountArray[i];
                // Zero and negative entries are skipped.
                if (amount > 0L)
                  amounts.add(Long.valueOf(amount / 100L));
              }
            }
            PayPwdManageView.this.limitAmounts = amounts;
            // PayPwdState gets the amount narrowed to int, while the preference below keeps the
            // full long.
            PayPwdState.setLimitAmount((int)info.getLimitAmount());
            PayPwdState.setLimitSwitchOn(PayPwdManageView.this.limitSwitchOn);
            PayPwdState.setPwdState(PayPwdManageView.this.pwdSwitchOn ? 1 : 0);
            PrefsUtil.putBoolean(PayPwdManageView.this.activity, "pay_pwd_limit_switch", PayPwdManageView.this.limitSwitchOn);
            PrefsUtil.putLong(PayPwdManageView.this.activity, "pay_pwd_limit", info.getLimitAmount());
            PrefsUtil.putInt(PayPwdManageView.this.activity, "pay_pwd_switch", PayPwdManageView.this.pwdSwitchOn ? 1 : 0);
          }
        }
        else
          ToastHelper.show(PayPwdManageView.this.activity, "信息获取失败", Toast.LENGTH_SHORT, Gravity.BOTTOM);
        // Multiplied by 100 because refreshPwdState divides by 100 again: 500 goes out as 50000
        // and comes back as 500.
        PayPwdManageView.this.refreshPwdState(PayPwdManageView.this.limitSwitchOn, PayPwdManageView.this.limitAmount * 100L);
        PayPwdManageView.this.loadTask = null;
        LoadingOverlay.INSTANCE.dismiss();
      }

      @Override
      public void onResult(int code, String msg, Object result)
      {
        onPwdInfo(code, msg, (PayPwdInfoTask.PwdInfo) result);
      }
    });
    PayPwdInfoTask task = this.loadTask;
    String[] args = new String[3];
    args[0] = userId;
    args[1] = accessToken;
    // The third argument is the current password state as text, for example "1".
    args[2] = ("" + PayPwdState.getPwdState());
    task.execute(args);
  }

  /**
   * limitPwdAmount is in raw server units, 100 times the stored limitAmount.
   */
  public void refreshPwdState(boolean limitPwdSwitch, long limitPwdAmount)
  {
    PayLog.debug("PayPwdManageView","是否设置密码 mIsSetPwd:" + this.pwdSwitchOn);
    this.limitSwitchOn = limitPwdSwitch;
    this.limitAmount = (limitPwdAmount / 100L);
    // Drop the two-character prefix of each token
    String[] tokens = LoginState.getTokens();
    // An empty token leaves the earlier value in place, which is null at first.
    if (!TextUtils.isEmpty(tokens[0]))
      this.pcToken = tokens[0].substring(2);
    if (!TextUtils.isEmpty(tokens[1]))
      this.ucToken = tokens[1].substring(2);
    PluginLog.debug("jw", "has password:" + PayPwdState.getPwdState());
    // Both branches register the same suffix and make the same call. They differ only in the
    // boolean passed and in the set-password row, which appears only when the state is not 1.
    if (PayPwdState.getPwdState() == 1)
    {
      registerResultReceiver("mg_is_caller");
      QcoinUtil.gotoMobilePwdManage(this.activity, LoginState.getUserId(), this.pcToken, this.ucToken, true, "mg_is_caller");
    }
    else
    {
      registerResultReceiver("mg_is_caller");
      QcoinUtil.gotoMobilePwdManage(this.activity, LoginState.getUserId(), this.pcToken, this.ucToken, false, "mg_is_caller");
      addSetPwdItem();
    }
  }

  public void setOnBtnClickListener(ActionListener listener)
  {
    this.btnClickListener = listener;
  }

  /**
   * An inner class, so it can reach the view's activity and unregister itself.
   */
  class SetResultReceiver extends BroadcastReceiver
  {
    private SetResultReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      Bundle bundle = intent.getExtras();
      String pcErrorCode = bundle.getString("pc_error_code");
      String ucErrorCode = bundle.getString("uc_error_code");
      String errorMsg = bundle.getString("error_msg");
      PayLog.info("PayPwdManageView", "SetResultReceiver mPCErrorCode " + pcErrorCode);
      PayLog.info("PayPwdManageView", "SetResultReceiver mUCErrorCode " + ucErrorCode);
      PayLog.info("PayPwdManageView", "SetResultReceiver mErrorMsg " + errorMsg);

      // Code "1008" in pc_error_code starts ContainerActivity single-top with action_code 4009911,
      // and man_state is then not read.
      if("1008".equals(pcErrorCode))
      {
        Intent containerIntent = new Intent();
        containerIntent.putExtra("action_code", 4009911);
        containerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        containerIntent.setClassName(PayPwdManageView.this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        PayPwdManageView.this.activity.startActivity(containerIntent);
      }else
      {
        // getInt yields 0 when man_state is absent, which leaves the state unchanged. 700 sets the
        // state to 1 and 800 sets it to 0, in PayPwdState and preferences alike; any other value
        // shows a toast.
        int pwdState = bundle.getInt("man_state");
        switch (pwdState)
        {
          case 0:
            break;
          case 700:
            PayPwdState.setPwdState(1);
            PrefsUtil.putInt(context, "pay_pwd_switch", 1);
            break;
          case 800:
            PayPwdState.setPwdState(0);
            PrefsUtil.putInt(context, "pay_pwd_switch", 0);
            break;
          default:
            ToastHelper.show(PayPwdManageView.this.activity, "未知情况");
            break;
        }
      }

      // Each registration handles one broadcast, and the next refreshPwdState registers again.
      unregisterResultReceiver();
    }
  }
}
