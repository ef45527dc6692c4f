/*
 * Stand-in for the vendor-push library's channel manager (not served): no vendor channel exists
 * here, so each configured one is reported as not available.
 */
package com.qihoo.manufacturer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.LogUtils;

public class ThirdPartyManager {
    private static final ThirdPartyManager instance = new ThirdPartyManager();

    public static ThirdPartyManager getInstance() {
        return instance;
    }

    public void queryPushStatus(Context context) {
        String[] appIds = {PushClientConfig.getMiuiAppId(), PushClientConfig.getMeizuAppId()};
        int configured = 0;
        for (String appId : appIds) {
            configured += TextUtils.isEmpty(appId) ? 0 : 1;
        }
        LogUtils.d("ThirdPartyManager", configured + " vendor channel(s) configured, none available");
    }
}
