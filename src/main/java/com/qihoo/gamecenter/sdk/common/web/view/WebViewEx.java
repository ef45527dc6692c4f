package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The SDK's web view (SdkUtils finds screens holding one by this type). */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
    }

    public static class WebViewExChromeClient extends WebChromeClient {
    }

    /** Web pages stay in the view; other schemes (apps, tel:) open through the system. */
    public static class WebViewExClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                return false;
            }
            return true;
        }
    }
}
