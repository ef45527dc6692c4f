package com.qihoo.gamecenter.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.support.forward.ForwardManager;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;

/**
 * The activity WeChat starts with its answer (the WeChat library's <app package>.wxapi
 * convention). It hands the answer to the WeChat login waiting for it (Matrix2.forwardIntent), or
 * else to the share in progress, and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeixinSharer sharer = WeixinSharer.getCurrentInstance();
        if (ForwardManager.getInstance() != null) {
            Matrix2.forwardIntent(getIntent());
        } else if (sharer != null) {
            sharer.handleIntent(getIntent());
        }
        finish();
    }
}
