/*
 * Queries the user's Zfbdk signing status and records it in shared preferences. getParams takes
 * the user id as its first parameter, reads the access token from TokenHolder and signs a sorted
 * map that includes a return URL built from the package name. It encrypts that map into k and d
 * and then adds an unencrypted m2 value. parseResponse keeps the result only on success and, when
 * sign_data is present, stores "true" or "false" under a per-user key depending on whether an
 * account id came back.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.SecureCipher;
import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ZfbdkStatusTask extends BaseHttpTask {

    /**
     * Kept because parseResponse has no Context parameter but needs one for the preference write.
     */
    private Context context;
    
    public ZfbdkStatusTask(Context context, Callback callback) {
        super(context, callback, true);
        this.context = context;
    }

    private Map buildParams(Context context, String... params) {
        String qid;
        qid = getStringAt(0, params);
        if (TextUtils.isEmpty(qid)) {
            PayLog.e("GetZfbdkStatusTask", "GetZfbdkStatusTask: qihooId is null!");
            return null;
        }

        TokenHolder.init();
        
        TreeMap<String, String> data = new TreeMap<String, String>();
        data.put("user_id", qid);
        data.put("app_key", SdkUtils.getAppKey(context));
        data.put("access_token", TokenHolder.getAccessToken());
        data.put("return_url", "qihooonlinepay" + "://" + context.getPackageName());
        String signQuery = SdkUtils.buildSignedQuery(data, SdkUtils.getSdkOperator(context));
        PayLog.d("GetZfbdkStatusTask", "params=", signQuery);
        // Always true here, so data is replaced by the k/d map.
        if (isSignRequired()) {
            randomKey = SdkUtils.randomDesKey();
            String encryptedData = CryptoUtil.desEncrypt(signQuery, randomKey);
            String encryptedKey = SecureCipher.getInstance().encrypt(randomKey);
            TreeMap<String, String> secureData = new TreeMap<String, String>();
            secureData.put("k", encryptedKey);
            secureData.put("d", encryptedData);
            PayLog.d("GetZfbdkStatusTask", getUrl(), "?k=", encryptedKey, "&d=", encryptedData);
            data = secureData;
        }
        
        // m2 is added after encryption, so it travels in clear beside k and d rather than inside
        // the encrypted payload.
        data.put("m2", SdkUtils.getM2(context));
        return data;
    }

    /**
     * Returns null both for a missing body and for any error_code other than 0, so callers never
     * receive a failed result object.
     */
    protected ZfbdkStatusResult parseResponse(JSONObject jsonContent) {
        if (jsonContent != null) {
            PayLog.d("GetZfbdkStatusTask", "getHttpResp" + " remoteContent=" + jsonContent.toString());
            ZfbdkStatusResult result = new ZfbdkStatusResult();
            result.errorCode = jsonContent.optInt("error_code", -1);
            result.errorMsg = jsonContent.optString("error");
            if (result.isSuccess()) {
                JSONObject signDataObj = jsonContent.optJSONObject("sign_data");                
                // A success reply without sign_data still returns a result, with sign URL, token
                // and account id all null and no preference written.
                if (signDataObj != null) {
                    PayLog.d("GetZfbdkStatusTask", "getHttpResp" + " data=" + signDataObj.toString());
                    result.signUrl = signDataObj.optString("sign_url");
                    result.token = signDataObj.optString("token");
                    result.accountId = signDataObj.optString("account_id");
                    // The key is "zfbdk" followed by the qid from TokenHolder, not the qid passed
                    // to getParams; an empty account id stores "false", any other stores "true".
                    if(TextUtils.isEmpty(result.accountId)){
                    	putPreference(context, "com.qihoo.sdk.setdefault", "zfbdk" + TokenHolder.getQid(), "false");
                    }else{
                    	putPreference(context, "com.qihoo.sdk.setdefault", "zfbdk" + TokenHolder.getQid(), "true");
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Any instance returned by parseResponse has error_code 0, since failed replies yield null
     * instead.
     */
    public static class ZfbdkStatusResult {

        private int errorCode = -1;

        private String errorMsg;
        
        private String signUrl;
        
        private String token;
        
        private String accountId;
        
        public String getSignUrl() {
			return signUrl;
		}

		public String getToken() {
			return token;
		}

		public String getAccountId() {
			return accountId;
		}

		public boolean isSuccess() {
            return errorCode == 0;
        }
        
        public int getErrorCode() {
            return errorCode;
        }
        
    }

    @Override
    public boolean isSignRequired() {
        return true;
    }

    @Override
    public String getUrl() {
        return "https://mgame.example/zfbpay/query_sign_status.json";
    }

    @Override
    public Map getParams(Context context, String... params) {
        return buildParams(context, params);
    }

    @Override
    public String getExtraParams(Context context, String... params) {
        return null;
    }

    @Override
    public Object parseResult(JSONObject jsonContent) {
        return parseResponse(jsonContent);
    }
    
    /**
     * Does nothing for an empty value or a null context; otherwise it writes one string to the
     * named private preferences file and commits synchronously, so the value is stored when the
     * call returns.
     */
    public static final void putPreference(final Context context, final String name, final String key, String value) {
		if(TextUtils.isEmpty(value)){
		    return;
		}else if (context == null){
			return;
		}else{
			SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
}
