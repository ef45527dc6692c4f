/*
 * Handles one real-name status request: it builds a URL-encoded qid and access_token query from
 * the intent, hands it to HttpRequester, and passes the raw response body to the dispatcher
 * callback without parsing it.
 */
package com.qihoo.gamecenter.sdk.social.auth.realname;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.net.core.callback.HttpResponse;
import com.qihoo.net.core.callback.ResponseCallback;
import com.qihoo.net.request.HttpRequester;

import java.net.URLEncoder;

/**
 * function_code 2052: the user's real-name status (anti-addiction) from the server, answered as its
 * JSON {"error_code":0,"content":{"ret":[{"status":..}]}}: 0 not registered, 1 minor, 2 adult. Null
 * when the server could not be reached.
 */
public class RealNameStatusTask implements PluginLauncher.ServicePlugin {

    @Override
    public void dispatch(Context context, Intent intent, final IDispatcherCallback callback) {
        StringBuilder params = new StringBuilder();
        // Missing extras become empty strings before encoding, so both keys are always sent; for
        // example, a missing qid gives qid=&access_token=abc.
        params.append("qid=" + URLEncoder.encode(SdkUtils.nullToEmpty(intent.getStringExtra("qihoo_user_id"))))
                .append("&access_token=" + URLEncoder.encode(SdkUtils.nullToEmpty(intent.getStringExtra("access_token"))));
        HttpRequester.request("https://pay.example/internal/anti_addiction.json?", null, params, new ResponseCallback() {
            @Override
            public void onResponse(HttpResponse result) {
                // The callback may be null. When present it gets the body, or null when no
                // response object came back.
                if (callback != null) {
                    callback.onFinished(result == null ? null : result.body);
                }
            }
        });
    }
}
