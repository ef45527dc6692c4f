package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Intent;

public class PayUtil {

    /** The post-pay ad is shown unless the pay intent turns it off ("pay_ad_enabled" false). */
    public static boolean isAdEnabled(Intent intent) {
        return intent.getBooleanExtra("pay_ad_enabled", true);
    }
}
