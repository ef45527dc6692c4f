package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.TaskCallbacks;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * A server task: sends getParams (and getExtraParams) to getUrl off the UI thread, decrypts the
 * answer with randomKey when the task made one for its request, and hands parseResult's object to the
 * callback on the UI thread (code 0), or null (code -1) when nothing usable came. A null params map
 * sends nothing.
 */
public abstract class BaseHttpTask extends AsyncTask<String, Void, Object> {

  public interface Callback extends TaskCallbacks.OnResult {}

  protected String randomKey;
  private final Context context;
  private final TaskCallbacks.OnResult callback;
  private final boolean post;

  /** post: send the params as a form body, else as the URL's query. */
  public BaseHttpTask(Context context, TaskCallbacks.OnResult callback, boolean post) {
    this.context = context;
    this.callback = callback;
    this.post = post;
  }

  public String getStringAt(int index, String[] params) {
    return SdkUtils.getStringAt(index, params);
  }

  public abstract String getUrl();

  public abstract Map getParams(Context context, String... params);

  /** What the request adds after the params' form ("a=1&b=2"); none by default. */
  public String getExtraParams(Context context, String... params) {
    return null;
  }

  public abstract Object parseResult(JSONObject content);

  /** params under keys, in their order; null (nothing is sent) when params[required] is empty. */
  protected Map<String, String> form(String[] params, int required, String... keys) {
    if (TextUtils.isEmpty(getStringAt(required, params))) {
      return null;
    }
    Map<String, String> map = new TreeMap<String, String>();
    for (int i = 0; i < keys.length; i++) {
      map.put(keys[i], getStringAt(i, params));
    }
    return map;
  }

  public boolean isSignRequired() {
    return false;
  }

  @Override
  protected Object doInBackground(String... params) {
    Map map = getParams(context, params);
    if (map == null) {
      return null;
    }
    String form = ConnectionFactory.form(map);
    String extra = getExtraParams(context, params);
    if (!TextUtils.isEmpty(extra)) {
      form += "&" + extra;
    }
    try {
      String url = getUrl();
      byte[] answer = post
          ? ConnectionFactory.fetch(url, ConnectionFactory.FORM, form.getBytes("UTF-8"))
          : ConnectionFactory.fetch(url + (url.indexOf('?') < 0 ? "?" : "&") + form, null, null);
      String text = new String(answer, "UTF-8");
      if (randomKey != null) {
        text = SdkUtils.decryptString(text, randomKey);
      }
      return parseResult(new JSONObject(text));
    } catch (Exception e) {
      Logger.error("BaseHttpTask", getUrl() + ": " + e);
      return null;
    }
  }

  @Override
  protected void onPostExecute(Object result) {
    if (callback != null) {
      callback.onResult(result == null ? -1 : 0, result == null ? "request failed" : null, result);
    }
  }
}
