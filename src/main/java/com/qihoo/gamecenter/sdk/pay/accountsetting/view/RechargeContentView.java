/*
 * A placeholder page: a centered LinearLayout holding one TextView with fixed text, its size
 * scaled through SdkUtils.scaleValue.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

public class RechargeContentView extends LinearLayout
{
  private Activity activity;
  private Intent intent;

  private RechargeContentView(Context context)
  {
    super(context);
  }

  /**
   * Takes an Activity directly, which the private constructor passes up as the Context; the
   * content is built at once.
   */
  public RechargeContentView(Activity activity, Intent intent)
  {
    this(activity);
    this.activity = activity;
    this.intent = intent;
    initContent();
  }

  private void initContent()
  {
    setGravity(Gravity.CENTER);
    TextView textView = new TextView(this.activity);
    textView.setText("这里是账户充值页面");
    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleValue(this.activity, 16.0F));
    addView(textView);
  }
}
