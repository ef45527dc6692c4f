/*
 * Fetches one URL with HttpFetcher on an AsyncTask background thread and hands the response string
 * to a JsonCallback on the main thread.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.callback.JsonCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpFetcher;

public class LookupTask extends AsyncTask {
	
	private Context context;
	private JsonCallback callback;
	
	public LookupTask(Context context, JsonCallback callback) {    
		this.context = context;
		this.callback = callback;
	}    
	
	/**   
	 * 执行耗时操作，耗时操作将在独立线程中执行   
	 *    
	 * @param args   
	 *            可变长参数，根据需要进行定义   
	 *    
	 */    
	protected String queryValue(String... args) {    
		// Only the first argument is used, as the URL; execute() must be given at least one
		// string.
		String url = args[0];
		return HttpFetcher.getInstance(context).fetch(url);
	}
	
	/**   
	 * 耗时操作完成后，调用此方法在UI主线程中处理结果   
	 *    
	 * @param result   
	 *            queryValue()方法执行后的返回值   
	 */    
	protected void deliverResult(String result) {    
		callback.handleResponse(result, context);
	}


	@Override
	protected Object doInBackground(Object[] args) {
		// The cast holds because the caller passes a String[] to execute(), which AsyncTask hands
		// here as the params array.
		return queryValue((String[]) args);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}
}
