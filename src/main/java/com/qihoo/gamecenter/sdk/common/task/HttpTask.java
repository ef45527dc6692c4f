package com.qihoo.gamecenter.sdk.common.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpFetcher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * A raw GET task: the subclass builds its URL in request (called from doInBackground) and reads the
 * answer through httpClient; onResult gets it on the UI thread.
 */
public abstract class HttpTask extends AsyncTask {

    protected HttpFetcher httpClient;

    public HttpTask(Context context, Intent intent) {
        this.httpClient = HttpFetcher.getInstance(context);
    }

    public abstract String request(String... params);

    public void onResult(String result) {
        Logger.debug("HttpTask", getClass().getSimpleName(), " result: ", result);
    }
}
