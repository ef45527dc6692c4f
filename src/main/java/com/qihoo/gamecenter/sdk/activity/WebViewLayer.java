/*
 * Implements the web page. ContainerActivity calls run, which removes the title feature, applies
 * an optional orientation and installs a WebControl. WebControl's onCreateControl builds a title
 * bar with a close button and a WebViewEx below it that fills the remaining height. It loads the
 * first non-empty caller URL through ConnectionFactory.resolve. For function_code 2091 without a
 * URL, it asks ZfbdkStatusTask for one. Both the close button and a missing sign URL go through
 * activity.finish, which in ContainerActivity answers the callback with "null" unless a result
 * came first.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;

/**
 * The SDK's web page (function_code 2049, 263 wap pay, 2091 signing page, 1037): a title bar with
 * a close button over a WebViewEx showing the URL the caller gave (page_url,
 * WEBVIEW_LAYER_EXTRA_URL or, from the JSON params, url). A signing page without a URL shows the
 * logged-in user's sign URL from ZfbdkStatusTask, and closes when there is none.
 */
public class WebViewLayer implements PluginLauncher.ActivityPlugin {

    @Override
    public void run(ActivityHost host, Intent intent) {
        Activity activity = (Activity) host;
        // requestWindowFeature must come before any setContentView, which is why it runs here
        // rather than in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Orientation is set only when the extra exists: true gives sensor landscape, false gives
        // sensor portrait, and no extra leaves it unchanged.
        if (intent.hasExtra("screen_orientation")) {
            activity.setRequestedOrientation(intent.getBooleanExtra("screen_orientation", false)
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        ((ActivityControlHost) activity).setActivityControl(new WebControl(host, intent));
    }

    static String urlOf(Intent intent) {
        // Key order is priority, and empty strings are skipped like missing ones. Example: with
        // page_url empty and url set, url is returned.
        for (String key : new String[] {"page_url", "WEBVIEW_LAYER_EXTRA_URL", "url"}) {
            String url = intent.getStringExtra(key);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        // null means the caller gave no URL, so onCreateControl takes the 2091 path or shows an
        // empty web view.
        return null;
    }

    static class WebControl extends BaseActivityControl {
        private final Intent intent;
        /**
         * Created in onCreateControl. Back and destroy use it, so they rely on onCreateControl
         * having run first.
         */
        WebViewEx webView;

        WebControl(ActivityHost host, Intent intent) {
            super(host);
            this.intent = intent;
        }

        @Override
        public void onCreateControl(Bundle bundle) {
            final Activity activity = (Activity) host;
            LinearLayout bar = new LinearLayout(activity);
            TextView title = new TextView(activity);
            title.setText(intent.getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"));
            // Zero width with weight 1 gives the title all the space the close button leaves.
            bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button close = new Button(activity);
            close.setText("关闭");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            bar.addView(close);

            webView = new WebViewEx(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebViewEx.WebViewExChromeClient());
            webView.setWebViewClient(new WebViewEx.WebViewExClient());
            String url = urlOf(intent);
            if (url != null) {
                webView.loadUrl(ConnectionFactory.resolve(url));
            } else if (intent.getIntExtra("function_code", 0) == 2091) {
                new ZfbdkStatusTask(activity, new ZfbdkStatusTask.Callback() {
                    @Override
                    public void onResult(int errorCode, String errorMsg, Object result) {
                        // A null result and an empty sign URL both count as no URL.
                        String signUrl = result == null ? null : ((ZfbdkStatusTask.ZfbdkStatusResult) result).getSignUrl();
                        if (TextUtils.isEmpty(signUrl)) {
                            activity.finish();
                        } else {
                            webView.loadUrl(ConnectionFactory.resolve(signUrl));
                        }
                    }
                }).execute(TokenHolder.getQid());
            }

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(bar);
            // Zero height with weight 1 lets the web view take all the height under the bar.
            root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            activity.setContentView(root);
        }

        @Override
        public void onBackPressedControl() {
            // Back steps through the web history first; only at its start does the default back
            // run.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressedControl();
            }
        }

        @Override
        public void onDestroyControl() {
            // ContainerActivity calls this before its own super.onDestroy, so the web view is
            // released while the Activity is still being torn down.
            webView.destroy();
        }
    }
}
