/*
 * Stand-in for the maker's network library (com.qihoo.net), which no registry serves: the two
 * request forms the SDK calls, sent through ConnectionFactory.
 */
package com.qihoo.net.request;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.net.core.callback.HttpResponse;
import com.qihoo.net.core.callback.ResponseCallback;
import com.qihoo.net.request.response.RequestCallback;
import com.qihoo.net.request.response.RequestResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpRequester {

    /**
     * Posts params as a form and calls back before it returns: the caller reads what the callback
     * stored right after this call. extra: none of the callers sends any.
     */
    public void request(String url, HashMap params, Object extra, RequestCallback callback) {
        RequestResult result = new RequestResult();
        try {
            result.body = post(url, ConnectionFactory.form(params));
        } catch (IOException e) {
            result.errorCode = -1;
            result.errorInfo = e.toString();
        }
        callback.onResult(result);
    }

    /**
     * Posts the form params in a background thread; the callback runs on the main thread, with null
     * when the request failed. headers: none of the callers sends any.
     */
    public static void request(final String url, Map headers, final CharSequence params,
            final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = new HttpResponse();
                try {
                    response.body = post(url, params == null ? "" : params.toString());
                } catch (IOException e) {
                    response = null;
                }
                final HttpResponse answer = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(answer);
                    }
                });
            }
        }).start();
    }

    private static String post(String url, String form) throws IOException {
        return new String(ConnectionFactory.fetch(url, ConnectionFactory.FORM, form.getBytes("UTF-8")), "UTF-8");
    }
}
