/*
 * Bridges the bind page's script to the host. Only the first onBindFinish call counts: it reports
 * "true" for the exact string "true" and "false" for anything else, including null, then finishes
 * the activity on the UI thread.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;

public class WeiBoBindViewJsHandler {
	
	private Activity mContainer = null;
	private boolean mIsFinishCalled = false;
	
	WeiBoBindViewJsHandler(Activity container) {
		mContainer = container;
	}
	
	protected void NotifyParentRes(String msg) {
		ActivityControlHost host = (ActivityControlHost) mContainer;
		host.execCallback(msg);
	}
	
	@JavascriptInterface
	public void onBindFinish(final String res){
		if (mIsFinishCalled){
			return;
		}
		mIsFinishCalled = true;
		mContainer.runOnUiThread(new Runnable(){
			public void run(){
				if ("true".equals(res)){
					NotifyParentRes("true");
				}else{
					NotifyParentRes("false");
				}
				mContainer.finish();
			}
		});
	}
}
