/*
 * Vertical, centred card with a tip and two buttons. Each click goes straight to the Callback,
 * which decides what setting the password or going back does. The view holds no state of its own.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

/** The card inviting the player to set a mobile pay password: "set" and "back" buttons. */
public class GuideSettingPwdView extends LinearLayout {

    public interface Callback {
        void onSetPwdClick();

        void onBackClick();
    }

    /** type: where it shows (1 the pay result panel). */
    public GuideSettingPwdView(Activity activity, Intent intent, int type, final Callback callback) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        TextView tip = new TextView(activity);
        tip.setText("设置手机支付密码，支付更安全");
        // The tip's size goes through SdkUtils.scaleValue before it is applied in dip units.
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleValue(activity, 15));
        addView(tip);
        Button set = new Button(activity);
        set.setText("设置支付密码");
        set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // callback is used without a null check, so a null Callback fails only on the
                // first click, not at construction.
                callback.onSetPwdClick();
            }
        });
        addView(set);
        Button back = new Button(activity);
        back.setText("返回游戏");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackClick();
            }
        });
        addView(back);
    }
}
