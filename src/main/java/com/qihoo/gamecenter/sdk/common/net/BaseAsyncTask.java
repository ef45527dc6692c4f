package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.http.HttpFetcher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

/**
 * A raw task whose subclass sends its request through httpHelper in doInBackground and hands the
 * answer to onResult on the UI thread.
 */
public abstract class BaseAsyncTask extends AsyncTask {

  protected Context context;
  protected Intent intent;
  protected String randomKey;
  protected HttpFetcher httpHelper;

  public BaseAsyncTask(Context context, Intent intent) {
    this.context = context;
    this.intent = intent;
    this.httpHelper = HttpFetcher.getInstance(context);
  }

  public abstract String getRequestUrl(String... params);

  public void onResult(String result) {
    Logger.debug("BaseAsyncTask", getClass().getSimpleName(), " result: ", result);
  }
}
