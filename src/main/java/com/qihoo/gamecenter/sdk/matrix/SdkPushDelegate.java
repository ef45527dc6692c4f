/*
 * Implements SdkCallbackHolder.BizDataCallback as one shared instance, which
 * Matrix2.initInApplication2 registers with that holder. Push events and generic commands go to
 * ApkPluggingManager's host handler, and statistics go to its stat method. The user id comes from
 * LoginState, the work activity from the plugging manager and the version code from SdkUtils.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkPushDelegate implements SdkCallbackHolder.BizDataCallback {

    private static SdkPushDelegate instance;

    private SdkPushDelegate() {
    }

    public static SdkPushDelegate getInstance() {
        // Created on the first call and kept for the rest of the process.
        if (instance == null) {
            instance = new SdkPushDelegate();
            Logger.info("SdkPushDelegate", "SdkPushDelegate  newed .");
        }
        return instance;
    }


    @Override
    public int getSdkVersionCode() {
        return SdkUtils.getSdkVersionCode();
    }

    @Override
    public void sendPushEvent(Context context, String eventName, long time, HashMap other) {
        if(context == null || TextUtils.isEmpty(eventName))
            return;
        // Arguments are packed by position: context, event name, boxed time, then the extra map
        // only when non-null, so the list has three or four items.
        ArrayList arrayList = new ArrayList();
        arrayList.add(context);
        arrayList.add(eventName);
        arrayList.add(time);
        if ( other != null ) {
            arrayList.add(other);
        }
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31, 20036, arrayList);
    }

    @Override
    public void sendStatEvent(Context context, String eventName, HashMap map) {
        ApkPluggingManager.getInstance().eventToHostQHStat(context, eventName, map);
    }

    @Override
    public void sendCommand(Integer recvPluginId, Integer msgWhat, Object obj) {
        // Unlike sendPushEvent, the receiving plugin id comes from the caller; the second argument
        // is fixed at 31 in both.
        ApkPluggingManager.getInstance().sendCommandToHostHandler(recvPluginId, 31, msgWhat, obj);
    }

    @Override
    public void callCpCallback(Object callback, String data) {
        if ( callback == null ) {
            return;
        }
        // A callback that is not an IDispatcherCallback throws ClassCastException. That is caught
        // and logged like any exception from onFinished.
        try {
            IDispatcherCallback dispatcherCallback = (IDispatcherCallback) callback;
            dispatcherCallback.onFinished(data);
        } catch (Exception e) {
            LogUtil.debug("haimayun", "母体中调用Cp的回调发生异常：" + e.toString());
        }
    }

    @Override
    public int getFailureCode() {
        // The failure and unknown codes are both -1, so their values cannot tell them apart.
        return -1;
    }

    @Override
    public int getUnknownCode() {
        return -1;
    }

    @Override
    public String getUserId() {
        return LoginState.getCurrentUser();
    }

    @Override
    public Activity getWorkActivity() {
        return ApkPluggingManager.getInstance().getWorkActivity();
    }
}
