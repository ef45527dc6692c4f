/*
 * Sends the confirmation step of a bank-card payment and turns the server reply into a
 * BankCardConfirmResult. The user id, access token and pay password come from the Intent given at
 * construction. The order id, SMS code and card password come from the call parameters passed to
 * getParams. getParams builds a sorted, signed query, encrypts it with a fresh random DES key,
 * encrypts that key with SecureCipher and returns only the two ciphertexts as k and d; parseResult
 * then maps the JSON reply.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.crypto.SecureCipher;
import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class BankCardConfirmPayTask extends BaseHttpTask {

    /**
     * Source of the user id, access token and pay password; a null Intent makes getParams return
     * null before any other check.
     */
    private Intent intent;
    
    public BankCardConfirmPayTask(Context context, Intent intent, Callback callback) {
        super(context, callback, true);
        this.intent = intent;
    }


    /**
     * Returns null when there is no JSON body; otherwise a missing error_code becomes -1, so the
     * result reads as not successful.
     */
    protected BankCardConfirmResult parseResponse(JSONObject jsonContent) {
        if (jsonContent != null) {
            BankCardConfirmResult result = new BankCardConfirmResult();
            result.errorCode = jsonContent.optInt("error_code", -1);
            result.errorMsg = jsonContent.optString("error");
            result.orderId = jsonContent.optString("order_id");
            return result;
        }
        return null;
    }

    /**
     * A reply counts as success only when error_code is exactly 0; isRetryable singles out 600116
     * and 600122 and is independent of isSuccess.
     */
    public static class BankCardConfirmResult {
        private int errorCode = -1;
        private String errorMsg;
        private String orderId;

        public boolean isSuccess() {
            return errorCode == 0;
        }
        
        public String getErrorMsg() {
            return errorMsg;
        }
        
        public String getOrderId() {
            return orderId;
        }
        
        public boolean isRetryable() {
            return errorCode == 600116 || errorCode == 600122;
        }
    }

    @Override
    public String getUrl() {
        return "https://mgame.example/bankpay/confirmpay.json";
    }

    @Override
    public Map getParams(Context context, String... params) {
        if (intent == null) {
            PayLog.e("MMBankCardConfirmPayTask", "Intent is null!");
            return null;
        }
        
        // Positions are fixed: 0 is the order id, 1 the SMS code and 2 the card password; fewer
        // than three throws rather than returning null.
        if (params == null || params.length < 3) {
            throw new IllegalArgumentException("@ConfirmPayTask: params is null or length illegal!");
        }
        
        String qid, orderId, smscode, cardpwd, yaphonepwd;
        qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)){
            PayLog.e("MMBankCardConfirmPayTask", "Qid is null!");
            return null;
        }
        String accessToken = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(accessToken)){
            PayLog.e("MMBankCardConfirmPayTask", "Access token is null!");
            return null;
        }
        orderId = getStringAt(0, params);
        
        if (TextUtils.isEmpty(orderId)){
            PayLog.e("MMBankCardConfirmPayTask", "Order Id is null!");
        }
        smscode = getStringAt(1, params);
        cardpwd = getStringAt(2, params);
        yaphonepwd = intent.getStringExtra("pay_pwd");
        // Only whether the pay password is empty is logged, never its value.
        PayLog.e("MMBankCardConfirmPayTask", "confirm pwd:" + (TextUtils.isEmpty(yaphonepwd) ? "empty" : "******"));
        String qtCookies[] = LoginState.getQtCookies();

        // Each cookie keeps its text after the first two characters, e.g. "Q=abc" becomes "abc"; a
        // null array or empty entry leaves the value as an empty string, so both cookie keys are
        // always sent.
        String qcookie = "";
        if (qtCookies!=null && !TextUtils.isEmpty(qtCookies[0])) {
            qcookie = qtCookies[0].substring(2);
        }
        
        String tcookie = "";
        if (qtCookies!=null && !TextUtils.isEmpty(qtCookies[1])) {
            tcookie = qtCookies[1].substring(2);
        }

        TreeMap<String, String> data = new TreeMap<String, String>();
        
        data.put("user_id", qid);
        data.put("access_token", accessToken);
        data.put("order_id", orderId);
        data.put("app_key", SdkUtils.getAppKey(context));
        data.put("yaphonepwd", yaphonepwd);
        data.put("qcookie", qcookie);
        data.put("tcookie", tcookie);

        
        // The SMS code and card password are optional: empty values are left out of the signed map
        // instead of being sent blank.
        if (!TextUtils.isEmpty(smscode)) {
            data.put("smscode", smscode);
        }
        if (!TextUtils.isEmpty(cardpwd)) {
            data.put("cardpwd", cardpwd);
        }
        
        // The signature covers every entry put above, so the encryption below takes the signed
        // string rather than the raw map.
        String signQuery = SdkUtils.buildSignedQuery(data, SdkUtils.getSdkOperator(context));
        // A new key is drawn on each call and kept in the inherited randomKey field; the key
        // travels only in encrypted form as k, and the payload as d.
        randomKey = SdkUtils.randomDesKey();
        String encryptedData = CryptoUtil.desEncrypt(signQuery, randomKey);
        String encryptedKey = SecureCipher.getInstance().encrypt(randomKey);
        TreeMap<String, String> secureData = new TreeMap<String, String>();
        secureData.put("k", encryptedKey);
        secureData.put("d", encryptedData);
        
        PayLog.d("MMBankCardConfirmPayTask", getUrl(), "?k=", encryptedKey, "&d=", encryptedData);
        
        return secureData;        
    }

    
    @Override
    public String getExtraParams(Context context, String... params) {
        return null;
    }

    @Override
    public Object parseResult(JSONObject jsonContent) {
        return parseResponse(jsonContent);
    }

}
