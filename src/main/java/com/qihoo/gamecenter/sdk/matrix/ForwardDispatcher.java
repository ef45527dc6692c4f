package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.HaiMaYunHelper;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

/**
 * In cloud-gaming mode (HaiMaYunHelper) invokeActivity's screens go to the main plugin (command
 * 50010 with context, intent and callback); the plugin answers the callback through host command
 * 20034 and asks for it by the key in CallbackRegistry (20033). destroy clears the keys.
 */
class ForwardDispatcher {

    static boolean canForward(Context context, Intent intent, IDispatcherCallback callback) {
        return HaiMaYunHelper.isRunning() && ApkPluggingManager.apkPluginIsWork();
    }

    static void forward(Context context, Intent intent, IDispatcherCallback callback) {
        if (callback != null) {
            intent.putExtra("callback_key", CallbackRegistry.getInstance().register(callback));
        }
        Logger.debug("ForwardDispatcher", "forward function_code ", intent.getIntExtra("function_code", 0));
        ApkPluggingManager.getInstance().doCpExcute_ErWeiMaPay(context, intent, callback);
    }

    static void cleanup(Context context) {
        CallbackRegistry.getInstance().clear();
    }
}
