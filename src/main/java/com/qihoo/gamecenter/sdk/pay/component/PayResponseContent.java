/*
 * Panel body built in two steps: the constructor only keeps the activity, and setup must run
 * before setContent, setBackToGame or any click, because setup creates the message view and both
 * buttons. setContent fills the message and shows the query button only for a failure that has a
 * listener. The back button reports action 0xff05 with itself as the view.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.pay.task.PaidInfoTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionListener;

/**
 * The body of the pay result panel: the message, the back button (action 0xff05) and, after a
 * failure, a button to ask again whether the order got paid.
 */
public class PayResponseContent extends LinearLayout {

    private final Activity activity;
    private TextView msgView;
    private Button queryButton;
    private Button backButton;
    private ActionListener actionListener;
    private PaidInfoTask.Listener paidInfoListener;

    public PayResponseContent(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * gravity is applied to the layout as a whole, aligning every child it adds.
     */
    public void setup(int gravity) {
        setOrientation(VERTICAL);
        setGravity(gravity);
        msgView = new TextView(activity);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SdkUtils.scaleValue(activity, 15));
        addView(msgView);
        queryButton = new Button(activity);
        queryButton.setText("查询支付结果");
        queryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the listener from the latest setContent is the one asked.
                if (paidInfoListener != null) {
                    paidInfoListener.onQueryPaidInfo();
                }
            }
        });
        addView(queryButton);
        backButton = new Button(activity);
        backButton.setText("返回游戏");
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // A click before setActionListener is ignored.
                    actionListener.onAction(0xff05, v);
                }
            }
        });
        addView(backButton);
    }

    /** errorCode 0 success; otherwise listener (if any) is asked again on the query button. */
    public void setContent(int errorCode, String msg, PaidInfoTask.Listener listener) {
        msgView.setText(msg);
        paidInfoListener = listener;
        // For example, errorCode 2 with a listener shows the button, while errorCode 0, or any
        // code with a null listener, hides it and leaves no gap (GONE).
        queryButton.setVisibility(errorCode != 0 && listener != null ? VISIBLE : GONE);
    }

    public void setBackToGame(String label) {
        backButton.setText(label);
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }
}
