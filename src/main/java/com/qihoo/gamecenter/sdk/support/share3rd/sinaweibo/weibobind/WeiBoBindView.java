/*
 * Shows a full-screen web view that loads a bind page named by the launching intent's
 * "weibo_bind_url" extra, and reports the outcome to the hosting activity, which must implement
 * ActivityControlHost. initWebView sets up the view, exposes WeiBoBindViewJsHandler to page
 * scripts and starts a cookie sync. MyHandler then polls every 200 ms and loads the page once
 * cookies are synced or the retries run out. onFinish clears history and ends the sync.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.CookieSyncUtil;

import java.lang.ref.WeakReference;

public class WeiBoBindView extends LinearLayout {

	private WebViewEx mWebView;
	private Activity mContainer;

	private String mUrl;
	private Intent mBindIntent;
	
	private MyHandler mHandler;
	private static final int WEIBOBINDVIEW_MSG_COOKIE_SYNC = 1;
	private static final int MAX_COOKIE_SYNC = 10;
	private static final String USER_CENTER_URL = "http://i.360.cn";

	/**
	 * The context must be the hosting Activity. initWebView creates the web view before any early
	 * return, so addView below still has a view to add.
	 */
	public WeiBoBindView(Context context, Intent intent) {
		super(context);
		mBindIntent = intent;
		mContainer = (Activity) context;
		this.initWebView();
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		this.setOrientation(VERTICAL);
		this.addView(mWebView);
	}

	protected void NotifyParentRes(String msg) {
		ActivityControlHost host = (ActivityControlHost) mContainer;
		host.execCallback(msg);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void initWebView() {

		mWebView = new WebViewEx(mContainer);
		mWebView.setWebChromeClient(new WebViewEx.WebViewExChromeClient());
		mWebView.setWebViewClient(new WebViewEx.WebViewExClient());

		String BindUrl = mBindIntent.getStringExtra("weibo_bind_url");
		// An empty URL reports "false" to the host and finishes the activity, so no script bridge,
		// cookie sync or polling is set up.
		if ("".equals(BindUrl)) {
			NotifyParentRes("false");
			mContainer.finish();
			return;
		}

		mWebView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Page scripts call the handler's onBindFinish through the name "WeboBindWebViewObj".
		mWebView.addJavascriptInterface(new WeiBoBindViewJsHandler(mContainer),"WeboBindWebViewObj");
		
		CookieSyncUtil.syncCookie(mContainer, USER_CENTER_URL);
		mUrl = BindUrl;
		mHandler = new MyHandler(mWebView, mUrl);
		mHandler.sendEmptyMessageDelayed(WEIBOBINDVIEW_MSG_COOKIE_SYNC, 200);
		
	}

	public void onFinish() {
		mWebView.clearHistory();
		CookieSyncUtil.finishCookieSync(mContainer);
	}
	
	/**
	 * Static and holding only weak references, so queued retry messages don't keep the web view
	 * reachable; if either referent is gone, the load is skipped.
	 */
	static class MyHandler extends Handler{
		private WeakReference mWebViewRef;
		private WeakReference mUrlRef;
		private int mCookieSyncCnt = 0;
		
		public MyHandler(WebView webView,String mUrl){
			mWebViewRef = new WeakReference(webView);
			mUrlRef = new WeakReference(mUrl);
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WEIBOBINDVIEW_MSG_COOKIE_SYNC:
				if (CookieSyncUtil.isCookieSynced(USER_CENTER_URL)) {
					WebView webview = (WebView)mWebViewRef.get();
					String url = (String)mUrlRef.get();
					if( (webview != null) && (url != null)){
						webview.loadUrl(url);
					}
				}else if(mCookieSyncCnt > MAX_COOKIE_SYNC) {
					WebView webview = (WebView)mWebViewRef.get();
					String url = (String)mUrlRef.get();
					if( (webview != null) && (url != null)) {
						webview.loadUrl(url);
					}
				}else{
					mCookieSyncCnt ++;
					sendEmptyMessageDelayed(WEIBOBINDVIEW_MSG_COOKIE_SYNC, 200);
				}
				break;
				default:
					
			}
		}
	};
}
