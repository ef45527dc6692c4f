package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.zentero.framework.MD5;
import com.zentero.framework.net.http.HttpHelper;
import com.zentero.framework.pref.PrefUtil;
import com.zentero.qcoinpay.Config;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtil {

	public static void hideSoftInput(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** The params with the device's risk data (model, cell signal, location), AES-encrypted with the order's key, Base64. */
	public static String buildSecureParams(Activity activity, Map params, String secKey) throws Exception {
		String data = ConnectionFactory.form(params) + "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8")
				+ "&cell_rssi=" + PrefUtil.getInt(activity, "pre_cell_rssi", -1)
				+ "&location=" + PrefUtil.getString(activity, "pre_location");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
				MessageDigest.getInstance("MD5").digest(secKey.getBytes("UTF-8")), "AES"));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** MD5 of "k=v&..." over the params but "sign", sorted by key, followed by the key. */
	public static String sign(Map params, String secKey) {
		TreeMap sorted = new TreeMap(params);
		sorted.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (Object e : sorted.entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return MD5.getMD5(sb.append(secKey).toString());
	}

	/** The commands' request: params with the order's token, a timestamp and the sign, POSTed to url. */
	public static HttpHelper.Request signedPost(Context context, String url, Map<String, String> params,
			String token, String secKey, HttpHelper.Callback callback) {
		params.put("token", token);
		params.put("ts", String.valueOf(System.currentTimeMillis()));
		params.put("sign", sign(params, secKey));
		return new HttpHelper().createRequest(context, HttpHelper.HttpMethod.POST, url, params, null,
				callback, true, Config.connectTimeout, Config.readTimeout);
	}

	public static class SmsParser {

		/** The code of codeLength digits (4 to 8 when unknown) in an SMS, or null. */
		public static String extractCode(Context context, String body, int codeLength) {
			if (body == null) {
				return null;
			}
			String digits = codeLength > 0 ? "{" + codeLength + "}" : "{4,8}";
			Matcher m = Pattern.compile("(?<!\\d)\\d" + digits + "(?!\\d)").matcher(body);
			return m.find() ? m.group() : null;
		}
	}
}
