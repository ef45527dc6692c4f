/*
 * Looks up a bank card number for a logged-in user and turns the reply into a CheckCardNumResult
 * carrying the card's CardInfo. getParams takes the user id, access token and card number by
 * position, adds risk data from RiskHelper and signs the sorted map. Because isSignRequired
 * returns true, it always replaces that map with an encrypted k/d pair under a fresh DES key.
 * parseResult reads the error fields and, only on success, the card details.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.SecureCipher;
import com.qihoo.gamecenter.sdk.common.net.BaseHttpTask;
import com.qihoo.gamecenter.sdk.common.util.CryptoUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.pay.bank.CardInfo;
import com.qihoo.gamecenter.sdk.pay.bank.RiskHelper;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class CheckCardNumTask extends BaseHttpTask {

    public CheckCardNumTask(Context context, Callback callback) {
        super(context, callback, true);
    }
    
    /**
     * Returns null, so no request parameters, as soon as any of the three positional values is
     * empty; the card number reaches the request only through quick_info, not under its own key.
     */
    private Map buildParams(Context context, String... params) {
        String qid, cardNum, accessToken;
        qid = getStringAt(0, params);
        if(TextUtils.isEmpty(qid)){
            PayLog.e("MMCheckCardNumTask", "CheckCardNum: qihooId is null!");
            return null;
        }
        accessToken = getStringAt(1, params);
        if(TextUtils.isEmpty(accessToken)){
            PayLog.e("MMCheckCardNumTask", "CheckCardNum: access token is null!");
            return null;
        }
        cardNum = getStringAt(2, params);
        if(TextUtils.isEmpty(cardNum)){
            PayLog.e("MMCheckCardNumTask", "CheckCardNum: card number is null!");
            return null;
        }
        
        TreeMap<String, String> data = new TreeMap<String, String>();
        data.put("user_id", qid);
        data.put("app_key", SdkUtils.getAppKey(context));
        data.put("access_token", accessToken);
        
        // Both risk fields are optional: an empty quick_info or risk_control string is left out
        // rather than sent blank.
        String quickInfo = RiskHelper.buildQuickInfo(context, null, cardNum, null);
        if (!TextUtils.isEmpty(quickInfo)) {
            data.put("quick_info", quickInfo);
        }
        String riskControl = RiskHelper.buildRiskControl(context);
        PayLog.d("MMCheckCardNumTask", "riskControl=",riskControl);
        if (!TextUtils.isEmpty(riskControl)) {
            data.put("risk_control", riskControl);
        }

        String signQuery = SdkUtils.buildSignedQuery(data, SdkUtils.getSdkOperator(context));
        PayLog.d("MMCheckCardNumTask", "params=",signQuery);
        // Always true for this task, so the returned map holds only k and d; the plain map is
        // returned only when isSignRequired yields false.
        if(isSignRequired()){
            randomKey = SdkUtils.randomDesKey();
            String encryptedData = CryptoUtil.desEncrypt(signQuery, randomKey);
            String encryptedKey = SecureCipher.getInstance().encrypt(randomKey);

            TreeMap<String, String> secureData = new TreeMap<String, String>();
            secureData.put("k", encryptedKey);
            secureData.put("d", encryptedData);
            PayLog.d("MMCheckCardNumTask", getUrl(), "?k=", encryptedKey, "&d=", encryptedData);
            
            data = secureData;
        }
        
        return data;
    }

    /**
     * The message falls back from "error" to "error_msg", so either reply form fills getErrorMsg;
     * a missing error_code gives -1, which is not success.
     */
    protected CheckCardNumResult parseResponse(JSONObject jsonContent) {
        if(jsonContent != null) {
            CheckCardNumResult result = new CheckCardNumResult();
            result.errorCode = jsonContent.optInt("error_code", -1);
            result.errorMsg = jsonContent.optString("error");
            if(TextUtils.isEmpty(result.errorMsg)){
                result.errorMsg = jsonContent.optString("error_msg");
            }
            // Card details are parsed only for error_code 0, so a failed result has a null
            // CardInfo.
            if(result.isSuccess()) {                
                result.parseCardInfo(jsonContent);
            }
            return result;
        }
        return null;
    }

    public static class CheckCardNumResult {
        private int errorCode = -1;
        private String errorMsg;
        private CardInfo cardInfo;
        
        /**
         * CardInfo is created before the check, so a success reply lacking cardtype or
         * channel_type leaves an empty, non-null CardInfo; parseResponse ignores the false return.
         */
        private boolean parseCardInfo(JSONObject jsonContent) {
            cardInfo = new CardInfo();
            String cardType = jsonContent.optString("cardtype");
            String channelType = jsonContent.optString("channel_type");
            if(TextUtils.isEmpty(cardType) || TextUtils.isEmpty(channelType)){
                return false;
            }
            cardInfo.setBankName(jsonContent.optString("bank"));
            cardInfo.setBankType(jsonContent.optString("bank_type"));
            String cardNo = jsonContent.optString("card_no");
            cardInfo.setCardLastNo(jsonContent.optString("cardlastno"));
            cardInfo.setCardNo(cardNo);
            // When cardlastno is absent, the last four characters of card_no are used instead,
            // e.g. "6222021234" gives "1234".
            if(TextUtils.isEmpty(cardInfo.getCardLastNo()) && !TextUtils.isEmpty(cardNo)) {
                cardInfo.setCardLastNo(cardNo.substring(cardNo.length()-4));
            }
            // With no max_money in the reply, the limit is Long.MAX_VALUE, the largest possible
            // long.
            cardInfo.setMaxMoney(jsonContent.optLong("max_money", Long.MAX_VALUE));
            cardInfo.setCardType(cardType);
            cardInfo.setChannelType(channelType);
            cardInfo.setActive(jsonContent.optInt("active"));
            cardInfo.setHighRisk(jsonContent.optInt("highrisk"));
            cardInfo.setSubBankCode(jsonContent.optString("sub_bank_code"));
            cardInfo.setUiFields(jsonContent.optJSONArray("ui_fields"));
            PayLog.d("MMCheckCardNumTask", "@CheckCard: ", cardInfo.toString());
            return true;
        }
        
        public CardInfo getCardInfo() {
            return cardInfo;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }
        
        public int getErrorCode() {
            return errorCode;
        }
        
        public String getErrorMsg() {
            return errorMsg;
        }
    }
    
    @Override
    public boolean isSignRequired() {
        return true;
    }

    @Override
    public String getUrl() {
        return "https://mgame.example/bankpay/query_card_no.json";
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

}
