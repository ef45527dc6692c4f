/*
 * Routes a function code through three tiers. First, a service from createService runs in place.
 * Otherwise, a code with a ContainerActivity page opens that page with the callback registered
 * under a callback_id. Otherwise, the callback gets an error JSON. createService builds a new
 * service on each call, and the router keeps no state between dispatches.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackIdGenerator;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PluginLauncher;
import com.qihoo.gamecenter.sdk.common.util.Logger;

import org.json.JSONObject;

/**
 * dispatchFunction's router: runs the function for a function_code, or opens its page in
 * ContainerActivity; the callback gets the function's JSON (or the page's result). An unknown
 * code is answered with an error.
 */
public class SocialDispatcher {

    private static final String TAG = "SocialDispatcher";

    /** The function table: one line per function_code. */
    static PluginLauncher.ServicePlugin createService(Context context, int functionCode) {
        // Any code not listed returns null, which sends dispatch on to the page lookup.
        switch (functionCode) {
            case 2070: // Weibo share
                return new com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboShareTask(context);
            case 2072: // Weibo bind check
                return new com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.SinaWeiboBindDispatcher(context);
            case 2052: // real-name status
                return new com.qihoo.gamecenter.sdk.social.auth.realname.RealNameStatusTask();
            default:
                return null;
        }
    }

    public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        PluginLauncher.ServicePlugin service = createService(context, functionCode);
        Logger.debug(TAG, "function_code ", functionCode, " service ", service);
        if (service != null) {
            service.dispatch(context, intent, callback);
        } else if (ContainerActivity.hasPage(functionCode)) {
            intent.setClass(context, ContainerActivity.class);
            // The callback is registered and only its id goes into the extras; the page answers
            // through that id.
            intent.putExtra("callback_id", CallbackIdGenerator.generateId(callback));
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (callback != null) {
            try {
                JSONObject error = new JSONObject();
                // For example, code 9999 is answered with {"error_code":-1,"error_msg":"unknown
                // function_code 9999"}.
                error.put("error_code", -1);
                error.put("error_msg", "unknown function_code " + functionCode);
                callback.onFinished(error.toString());
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }
}
