package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.pay.util.ActionListener;

/** A panel of the pay page: the page builds it (createView), hears its actions and releases it. */
public abstract class BasePayView {

    protected Activity activity;
    protected ActionListener actionListener;

    public BasePayView(Activity activity, Intent intent) {
        this.activity = activity;
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    public abstract View.OnClickListener getOnClickListener();

    public abstract View createView(int gravity);

    public abstract void release();
}
