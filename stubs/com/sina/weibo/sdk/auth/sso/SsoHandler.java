/*
 * Stand-in for the Weibo SDK's auth handler (not served by a registry): without the Weibo app the
 * auth fails, with it the user cancels.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        try {
            activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            listener.cancel();
        } catch (Exception e) {
            listener.onFailure(new WbConnectErrorMessage("未安装微博客户端"));
        }
    }
}
