package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.util.List;

/** The small-amount password-free switch with its limit per pay. */
public class PayPwdLimitSetView extends LinearLayout {

    private final CheckBox switchView;
    private boolean switchOn;
    /** In yuan. */
    private long limit;

    public PayPwdLimitSetView(Activity activity) {
        super(activity);
        switchView = new CheckBox(activity);
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleValue(activity, 14));
        addView(switchView);
    }

    /** amount in fen; amounts: other limits to offer (yuan), none here. */
    public void setParams(boolean on, long amount, List amounts) {
        switchOn = on;
        limit = amount / 100;
        switchView.setChecked(on);
        switchView.setText("开启小额免密支付，每笔不超过" + limit + "元");
    }

    /** In yuan. */
    public long getLimit() {
        return limit;
    }

    public boolean isLimitChanged() {
        return switchView.isChecked() != switchOn;
    }
}
