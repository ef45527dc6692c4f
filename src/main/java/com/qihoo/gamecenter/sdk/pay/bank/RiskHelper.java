package com.qihoo.gamecenter.sdk.pay.bank;

import android.content.Context;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import org.json.JSONObject;

/** The quick-pay request fields: the card to check (quick_info) and the device's risk data (risk_control). */
public class RiskHelper {

    /** JSON of the given card fields (null ones left out); "" when none is given. */
    public static String buildQuickInfo(Context context, String holderName, String cardNo, String mobile) {
        JSONObject info = new JSONObject();
        try {
            info.putOpt("holder_name", holderName);
            info.putOpt("card_no", cardNo);
            info.putOpt("mobile", mobile);
        } catch (Exception e) {
            return "";
        }
        return info.length() == 0 ? "" : info.toString();
    }

    /** JSON of the device: its id (m2), model, system version and network type. */
    public static String buildRiskControl(Context context) {
        JSONObject risk = new JSONObject();
        try {
            risk.put("m2", SdkUtils.getM2(context));
            risk.put("model", Build.MODEL);
            risk.put("os", Build.VERSION.RELEASE);
            risk.put("net", SdkUtils.getNetworkType(context));
        } catch (Exception e) {
            return "";
        }
        return risk.toString();
    }
}
