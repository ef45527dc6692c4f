/*
 * Holds the push SDK's process-wide settings as static fields, and hands the rest to other stores.
 * Vendor-channel ids and keys, user id, product id, icon and layout names and the notification
 * limit live only in memory. The open-API, multiplex and close-parse flags are persisted through
 * SharePreferenceUtils keyed by a Context. Secret and device-id lookups prefer an in-memory value
 * and fall back to manifest meta-data or a generated id, so a setter must run before its getter to
 * take effect. Logging, keep-alive and timeout setters forward straight to LogUtils,
 * KeepAliveManager and the ConnectionConfig singleton.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.pushsdk.connection.ConnectionConfig;
import com.qihoo.pushsdk.keepalive.KeepAliveManager;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;

import java.io.File;

public class PushClientConfig {
    private static final String TAG = "PushClientConfig";
    private static final String version = "2.2.8";
    /**
     * Stays 0 until setMaxNotificationNumber runs; no range check is applied to the value stored
     * here.
     */
    private static int mMaxNotificationNumber;
    private static boolean isTestServer;
    /**
     * All start as null, so their getters return null until the matching setter runs; APP_SECRET
     * and mUserId also act as overrides in getAppSecret and getDeviceId.
     */
    private static String MIUI_APP_ID, MIUI_APP_KEY, MEIZU_APP_ID, MEIZU_APP_KEY, APP_SECRET, alphaIconName, mProductId, mUserId;
    /**
     * Starts as an empty string rather than null, so callers get "" when no custom layout name has
     * been set.
     */
    private static String mUserDefinedLayoutName = "";
    private static String API_KEY = "aa123456";

    // MiPush相关
    public static String getMiuiAppId() {
        return MIUI_APP_ID;
    }

    public static void setMiuiAppId(String miuiAppId) {
        MIUI_APP_ID = miuiAppId;
    }

    public static String getMiuiAppKey() {
        return MIUI_APP_KEY;
    }

    public static void setMiuiAppKey(String miuiAppKey) {
        MIUI_APP_KEY = miuiAppKey;
    }

    //FlymePush相关
    public static String getMeizuAppId() {
        return MEIZU_APP_ID;
    }

    public static void setMeizuAppId(String meizuAppId) {
        MEIZU_APP_ID = meizuAppId;
    }

    public static String getMeizuAppKey() {
        return MEIZU_APP_KEY;
    }

    public static void setMeizuAppKey(String meizuKey) {
        MEIZU_APP_KEY = meizuKey;
    }


    /**
     * File logging is initialised with the AppContext context before the flag is switched, so that
     * context should already be set; PushService.onCreate sets it.
     */
    public static void setFileLog(boolean isOpen) {
        Log.d(TAG, "setFileLog:" + isOpen);
        LogUtils.initFileLog(AppContext.getContext());
        LogUtils.setFileLog(isOpen);
    }

    public static void setLogcatLog(boolean isOpen) {
        LogUtils.setLogcatLog(isOpen);
    }

    public static void setFileLogPath(File path) {
        LogUtils.setFileLogPath(path);
    }

    public static String getSDKVersion() {
        return version;
    }

    /**
     * Reads the API_SECRET manifest meta-data entry; unlike the no-argument overload it does not
     * look at the in-memory API_KEY field.
     */
    public static String getApiSecret(Context context) {
        return AndroidUtils.getMetaData(context, "API_SECRET");
    }

    /**
     * Returns the in-memory API_KEY field, which only setApiSecret changes; manifest meta-data is
     * not consulted here.
     */
    public static String getApiSecret() {
        return API_KEY;
    }

    public static final String getAppKey(Context context) {
        return AndroidUtils.getMetaData(context.getApplicationContext(), "APP_KEY");
    }

    /**
     * A secret set through setAppSecret wins; when that value is null or empty, the APP_SECRET
     * meta-data entry of the application context is used instead.
     */
    public static final String getAppSecret(Context context) {
        if (TextUtils.isEmpty(APP_SECRET)) {
            return AndroidUtils.getMetaData(context.getApplicationContext(), "APP_SECRET");
        } else {
            return APP_SECRET;
        }
    }

    /**
     * A non-empty user id replaces the device identifier, e.g. after setUserId("u1") this returns
     * "u1", while with null or "" it returns AndroidUtils.getUniqueDeviceId(context).
     */
    public static String getDeviceId(Context context) {
        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return AndroidUtils.getUniqueDeviceId(context);
        } else {
            return userId;
        }
    }

    public static void setTestServer(boolean isTestServer) {
        PushClientConfig.isTestServer = isTestServer;
    }

    public static boolean isIsTestServer() {
        return isTestServer;
    }

    /**
     * Persisted through SharePreferenceUtils, so unlike the static fields this flag survives a
     * process restart.
     */
    public static void setSupportOpenApi(Context context, boolean isSupportOpenApi) {
        SharePreferenceUtils.getInstance(context).setSupportOpenApi(isSupportOpenApi);
    }

    public static boolean isSupportOpenApi(Context context) {
        return SharePreferenceUtils.getInstance(context).getSupportOpenApi();
    }

    /**
     * PushService reads this flag in onCreate and in every callback to decide whether
     * MultiplexingManager gates its work.
     */
    public static void setSupportMultiplex(Context context, boolean isSupportMultiplex) {
        SharePreferenceUtils.getInstance(context).setSupportMultiplex(isSupportMultiplex);
    }

    public static boolean isSupportMultiplex(Context context) {
        return SharePreferenceUtils.getInstance(context).getSupportMultiplex();
    }

    /**
     * Only sets a static KeepAliveManager flag; PushService hands the job and account flags to
     * KeepAliveManager when registerKeepAlive runs, so set them before the service starts.
     */
    public static void setBootKeepLive(boolean isOpen) {
        KeepAliveManager.isBootKeepAlive = isOpen;
    }

    public static void setJobKeepLive(boolean isOpen) {
        KeepAliveManager.isJobKeepAlive = isOpen;
    }

    public static void setAccountKeepLive(boolean isOpen) {
        KeepAliveManager.isAccountKeepAlive = isOpen;
    }

    public static String getAlphaIconName() {
        return alphaIconName;
    }

    public static void setAlphaIconName(String alphaIconName) {
        PushClientConfig.alphaIconName = alphaIconName;
    }

    public static String getUserDefinedLayoutName() {
        return mUserDefinedLayoutName;
    }

    public static void setUserDefinedLayoutName(String mUserDefinedLayoutName) {
        PushClientConfig.mUserDefinedLayoutName = mUserDefinedLayoutName;
    }

    public static int getMaxNotificationNumber() {
        return mMaxNotificationNumber;
    }

    public static void setMaxNotificationNumber(int max) {
        PushClientConfig.mMaxNotificationNumber = max;
    }

    public static void setAppSecret(String appSecret) {
        PushClientConfig.APP_SECRET = appSecret;
    }

    public void setApiSecret(String newApiSecret) {
        PushClientConfig.API_KEY = newApiSecret;
    }

    /**
     * Stored in shared preferences; when true, PushLocalService forwards raw payloads without
     * parsing their type.
     */
    public static boolean getCloseSdkParseMessage(Context context) {
        return SharePreferenceUtils.getInstance(context).getCloseSdkParseMessage();
    }

    public static void setCloseSdkParseMessage(Context context, boolean isOpen) {
        SharePreferenceUtils.getInstance(context).setCloseSdkParseMessage(isOpen);
    }

    public static String getProductId() {
        return mProductId;
    }

    public static void setProductId(String productId) {
        mProductId = productId;
    }

    public static String getUserId() {
        return mUserId;
    }

    public static void setUserId(String userId) {
        PushClientConfig.mUserId = userId;
    }

    /**
     * One value is applied to the heartbeat, read and connect timeouts of the shared
     * ConnectionConfig alike.
     */
    public static void setHeartBeatTimeOut(long timeOut){
        ConnectionConfig.getInstance().setHeartBeatTimeOut(timeOut);
        ConnectionConfig.getInstance().setReadTimeOut(timeOut);
        ConnectionConfig.getInstance().setConnectTimeOut(timeOut);
    }

}
