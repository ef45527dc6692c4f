/*
 * Fetches ad data with one HTTP GET and passes the raw response to an optional AdInfoCallback.
 * execute(String[]) runs doInBackground, request and requestAdInfo off the main thread.
 * onPostExecute routes the string through onResult to the listener.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.task.HttpTask;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.hook.HookLogger;

public class PayAdInfoTask extends HttpTask {

    private String adInfoUrl =
            "https://ads.example/9/popup/pay";
    private Context context;
	private AdInfoCallback listener;

    private String requestAdInfo(String... params) {
    	// params[0] is the amount as text: "700" adds "&rmb=700" after the app key.
    	String rmb = params[0];
    	adInfoUrl = adInfoUrl + "?appkey=" + SdkUtils.getAppKey(context) + "&rmb=" + rmb;
    	HookLogger.log("jw", "get adinfo url:" + adInfoUrl);
    	return httpClient.get(adInfoUrl);
    }

    @Override
    public String request(String... params) {
        return requestAdInfo(params);
    }

    public interface AdInfoCallback {
        void onAdInfo(String result);
    }

	public PayAdInfoTask(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
	}
	
    public void setListener(AdInfoCallback listener) {
        this.listener = listener;
    }

	@Override
	public void onResult(String result) {
		super.onResult(result);
        // Without a listener, the result only reaches super.onResult.
        if (this.listener != null)
            this.listener.onAdInfo(result);
	}

	@Override
	public Object doInBackground(Object[] param) {
		// The cast needs execute to receive a String[], which is what PaySuccAdHelper passes.
		return request((String[]) param);
	}

	@Override
	public void onPostExecute(Object result) {
		onResult((String) result);
	}

}
