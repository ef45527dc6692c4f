/*
 * Fetches one page of the user's payment history in the background and hands the raw response
 * string to an optional listener. The page to load is derived from how many records are already
 * shown, and the user id, access token, order type and record type come from the Intent. The
 * signed query is DES-encrypted under a fresh key and sent as k and d through httpHelper together
 * with that key. The returned string flows from doInBackground through onPostExecute to onResult
 * and then the listener.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.crypto.SecureCipher;
import com.qihoo.gamecenter.sdk.common.net.BaseAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

public class HistoryRecordTask extends BaseAsyncTask {
    
    /**
     * Number of records already loaded; it decides which page is requested next.
     */
    private int count;

    public HistoryRecordTask(Context context, int count, Intent intent) {
        super(context, intent);
        this.count = count;
    }
    
    private final int PAGE_SIZE = 15;
    
    private String requestHistory(String... params) {
        int page;
        // Pages already loaded, with a partial page rounded up: count 30 gives 2 and so page 3,
        // count 31 gives 3 and so page 4; count 0 requests page 1.
        int loadedPages = count % PAGE_SIZE == 0 ? count / PAGE_SIZE  : count / PAGE_SIZE + 1;
        page = count == 0 ? 1 : loadedPages + 1;
        TreeMap<String, String> data = new TreeMap<String, String>();
        data.put("page", String.valueOf(page));
        data.put("page_size", String.valueOf(PAGE_SIZE));
        data.put("app_key", SdkUtils.getAppKey(context));
        String qid = intent.getStringExtra("qihoo_user_id");
        data.put("user_id", qid);
        String accessToken = intent.getStringExtra("access_token");
        data.put("access_token", accessToken);
        String orderType = intent.getStringExtra("order_type");
        data.put("order_type", orderType);
        // The value "all" sends no type key; any other value is sent as type.
        String recordType = intent.getStringExtra("Type");
        if (!recordType.equals("all")) {
            data.put("type", recordType);
        }
        // Current time in milliseconds, included in the signed data, so each request's query
        // differs.
        long t = System.currentTimeMillis();
        data.put("t", String.valueOf(t));
        PayLog.d("HistoryRecordTask", "count = ", count);
        PayLog.d("HistoryRecordTask", "page = ", page);
        String signQuery = SdkUtils.buildSignedQuery(data, SdkUtils.getSdkOperator(context));
        PayLog.d("HistoryRecordTask", "https://mgame.example/page/history_list_v2", "?", signQuery);
        
        randomKey = SdkUtils.randomDesKey();
        String encryptedData = CryptoUtil.desEncrypt(signQuery, randomKey);
        String encryptedKey = SecureCipher.getInstance().encrypt(randomKey);
        List<BasicNameValuePair> nameValueList = new ArrayList<BasicNameValuePair>();
        nameValueList.add(new BasicNameValuePair("k", encryptedKey));
        nameValueList.add(new BasicNameValuePair("d", encryptedData));
        
        // Returns the response text, not a URL; the same random key used for encryption is passed
        // along with the request.
        return httpHelper.request(nameValueList, "https://mgame.example/page/history_list_v2", randomKey);        
    }

    @Override
    public String getRequestUrl(String... params) {
        return requestHistory(params);
    }

    public static interface ResultCallback {
        void onResult(String result);
    }

    private ResultCallback resultListener;
    
    public void setResultListener(ResultCallback listener) {
        this.resultListener = listener;
    }
    
    @Override
    public void onResult(String result) {
        // The base handling runs first, then the listener, if one was set, receives the same
        // string.
        super.onResult(result);
        if (resultListener != null) {
            resultListener.onResult(result);
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
    	// Expects the parameter array to be a String array.
    	return getRequestUrl((String[])params);
    }

    @Override
    public void onPostExecute(Object result) {
    	onResult((String)result);
    }

}
