package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls for the SDK's tasks (call them off the UI thread).
 */
public class HttpFetcher {
    private static final String TAG = "HttpFetcher";
    private static HttpFetcher instance;

    public static synchronized HttpFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new HttpFetcher();
        }
        return instance;
    }

    /** GETs url; the answer's text, or null when the request failed. */
    public String fetch(String url) {
        try {
            return new String(ConnectionFactory.fetch(url, null, null), "UTF-8");
        } catch (Exception e) {
            Logger.error(TAG, "fetch " + url + ": " + e);
            return null;
        }
    }

    public String get(String url) {
        return fetch(url);
    }

    /** POSTs the form to url; the answer decrypted with desKey, or null when the request failed. */
    public String request(List<? extends NameValuePair> form, String url, String desKey) {
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : form) {
                body.append(body.length() > 0 ? "&" : "").append(pair.getName()).append('=')
                        .append(java.net.URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            String answer = new String(ConnectionFactory.fetch(url, ConnectionFactory.FORM,
                    body.toString().getBytes("UTF-8")), "UTF-8");
            return SdkUtils.decryptString(answer, desKey);
        } catch (Exception e) {
            Logger.error(TAG, "request " + url + ": " + e);
            return null;
        }
    }
}
