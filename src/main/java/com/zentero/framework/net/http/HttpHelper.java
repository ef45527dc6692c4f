/*
 * Sends a form-encoded request and parses the answer as JSON inside an AsyncTask. createRequest
 * only builds the Request, and the caller must execute it. doInBackground opens the connection
 * through ConnectionFactory, sets the timeouts and headers, writes the params and turns the
 * outcome into a state code kept in a field. The callback gets the code and JSON either right away
 * on the worker thread or later from onPostExecute on the UI thread.
 */
package com.zentero.framework.net.http;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.zentero.framework.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.json.JSONObject;

/** The pay library's HTTP client: a form request answered with JSON, run off the UI thread. */
public class HttpHelper {

	private static final String TAG = "HttpHelper";

	/** Logs each request's URL and answer (QcoinUtil.setDebugUrl). */
	public static boolean logUrls;

	public enum HttpMethod {
		/**
		 * POST is the only method, and the body is always written with output turned on.
		 */
		POST
	}

	public interface Callback {
		/** stateCode: 1 answered (json), 2 IO error, 3 timeout, 4 null pointer, 5 other error. */
		void onResult(int stateCode, JSONObject json);
	}

	/** A request of params to url; the callback runs on the UI thread when callbackOnUiThread. */
	public Request createRequest(Context context, HttpMethod method, String url, Map params,
			Map headers, Callback callback, boolean callbackOnUiThread, int connectTimeout,
			int readTimeout) {
		return new Request(method, url, params, headers, callback, callbackOnUiThread,
				connectTimeout, readTimeout);
	}

	public static class Request extends AsyncTask<Void, Void, JSONObject> {
		private final HttpMethod method;
		private final String url;
		private final Map params;
		private final Map headers;
		private final Callback callback;
		private final boolean callbackOnUiThread;
		private final int connectTimeout;
		private final int readTimeout;
		/**
		 * This is written on the worker thread and read in onPostExecute. AsyncTask delivers that
		 * call after doInBackground, so the code is already set.
		 */
		private int stateCode;

		Request(HttpMethod method, String url, Map params, Map headers, Callback callback,
				boolean callbackOnUiThread, int connectTimeout, int readTimeout) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.headers = headers;
			this.callback = callback;
			this.callbackOnUiThread = callbackOnUiThread;
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
		}

		@Override
		protected JSONObject doInBackground(Void... none) {
			JSONObject json = null;
			HttpURLConnection conn = null;
			try {
				conn = ConnectionFactory.open(url);
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(readTimeout);
				conn.setRequestMethod(method.name());
				// The content type is set before the custom headers, so a caller header of the
				// same name replaces it.
				conn.setRequestProperty("Content-Type", ConnectionFactory.FORM);
				if (headers != null) {
					for (Object e : headers.entrySet()) {
						Map.Entry header = (Map.Entry) e;
						conn.setRequestProperty(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
					}
				}
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(ConnectionFactory.form(params).getBytes("UTF-8"));
				out.close();
				// Any status outside 200..299 counts as an IO error. For example, 404 / 100 = 4,
				// which gives state 2.
				if (conn.getResponseCode() / 100 != 2) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				// A body that is not JSON throws JSONException, which reaches the generic catch
				// and gives state 5.
				json = new JSONObject(new String(FileUtils.readAll(in), "UTF-8"));
				in.close();
				stateCode = 1;
				if (logUrls) {
					LogUtil.debug(TAG, url + " -> " + json);
				}
			} catch (SocketTimeoutException e) {
				// This catch sits before the IOException catch because SocketTimeoutException is a
				// subclass of it. In the other order a timeout would report 2.
				stateCode = 3;
			} catch (IOException e) {
				stateCode = 2;
			} catch (NullPointerException e) {
				stateCode = 4;
			} catch (Exception e) {
				stateCode = 5;
			} finally {
				// The connection is released on every path, success or failure.
				if (conn != null) {
					conn.disconnect();
				}
			}
			if (!callbackOnUiThread) {
				// Here the callback runs on the worker thread. json holds whatever was parsed
				// before any failure, so it is null when the failure came first.
				callback.onResult(stateCode, json);
			}
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// AsyncTask skips onPostExecute for a cancelled task, so a cancelled UI-thread request
			// gets no callback.
			if (callbackOnUiThread) {
				callback.onResult(stateCode, json);
			}
		}
	}
}
