/*
 * Routes numbered commands coming from loaded plugins to host-side work, so that plugins can read
 * and write login state, open host screens, start payment SDKs and run third-party authorization.
 * doPluggingCommand is the single entry point: one if/else chain on commandId either returns a
 * value straight away or starts asynchronous work. That asynchronous work reports back later by
 * pushing a result to the current plugin through ApkPluggingManager, or by re-dispatching the
 * pending login intent through LoginChecker. Every handler shares the Activity passed to the
 * constructor, and the WeChat helper is created lazily once and then reused. Any exception inside
 * the chain is logged, and the caller gets null.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HPlugin;
import com.iapppay.alpha.interfaces.callback.IPayResultCallback;
import com.iapppay.alpha.sdk.main.IAppPay;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseListener;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseManager;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseType;
import com.qihoo.gamecenter.sdk.common.util.AuthHelper;
import com.qihoo.gamecenter.sdk.common.util.JsonUtil;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.common.util.RealNameHelper;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastHelper;
import com.qihoo.gamecenter.sdk.hook.HookLogger;
import com.qihoo.gamecenter.sdk.login.plugin.PluginLoginBridge;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.ErrorLog;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.LoginChecker;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.RealNameTracker;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QqAuthHelper;
import com.qihoo.gamecenter.sdk.pay.bank.PayBankHelper;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.auth.realname.SocialAuthHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinManager;
import com.qihoo.gamecenter.sdk.support.config.UrlConfig;
import com.qihoo.gamecenter.sdk.support.floating.FloatHelper;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;
import com.qihoo.gamecenter.sdk.support.utils.LogUtils;
import com.qihoo.gamecenter.sdk.support.utils.ShareHelper;
import com.qihoo.gamecenter.sdk.support.wxlogin.WxLoginHelper;
import com.qihoo.gamecenter.sdk.support.wxlogin.WxLoginResult;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 插件接口调用代理类
 *
 */
public class PluggingHostProxy implements PluggingCommandCallback {
    
    private static final String TAG = "PluggingHostProxy";
    
    /**
     * The activity stored here is the context for every intent, preference, toast and SDK init
     * below. Some handlers return early when it is null, but others, such as openFullScreenWebview
     * and doPayCallback, call methods on it directly, so callers should pass a non-null activity.
     */
    public PluggingHostProxy(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * Field initializers run before the constructor body, so this null initializer never
     * overwrites the activity that the constructor assigns.
     */
    private Activity mActivity = null;

    /**
     * Stays null until command 20070 first calls getWxLoginHelper; after that the same instance,
     * initialized once with mActivity, is reused.
     */
    private WxLoginHelper helper; //微信登录帮助类

    /**
     * Only commandId and paramObj are read; pluginId and pluginVerCode are ignored. Query commands
     * return their value, and action commands fall through to the final return null. A null
     * commandId makes the first equals/unboxing throw inside the try, so the call is logged and
     * returns null.
     */
    @Override
    public Object doPluggingCommand(Integer pluginId, Integer pluginVerCode,
            Integer commandId, Object paramObj) {
        
        Logger.log(TAG, "[doPluggingCommand] command=" + commandId);
        try {
            // Both commandId.equals(20004) and 20048 == commandId compare by value: the literal is
            // autoboxed for equals, and the Integer is unboxed for ==.
            if(commandId.equals(20004)) {
                Logger.log(TAG, "[doPluggingCommand] 是否是登录状态");

                return isLogined();
            } else if(commandId.equals(20005)) {
                // Returns null at once. The login outcome reaches the plugin later, as command 8
                // from the callback built in startLogin.
                startLogin(mActivity);
            } else if(commandId.equals(20007)) {
                // paramObj must be a String. Any other type throws ClassCastException, which the
                // outer catch turns into a null return.
                openWebView(mActivity, (String)paramObj);
            } else if(commandId.equals(20006)) {
                startIappayPay(paramObj);
            } else if (20048 == commandId) {
                startHeepay(paramObj);
            } else if (20008 == commandId) {//支付宝sdk支付
                startAlipay(paramObj);
            } else if (20049 == commandId) {//现在支付
                startNowPay(paramObj);
            } else if(commandId.equals(20002)) {
                return SdkUtils.getSdkVersionCode();
            } else if (20021 == commandId) {
                return SdkUtils.getVersionName();
            } else if(commandId.equals(20016)) {
                Logger.log(TAG, "执行游戏加速");
                // For 20016 paramObj must be an Activity, because it is handed directly to
                // ProcessClearWrapper rather than mActivity.
                ProcessClearWrapper processClearWrapper = new ProcessClearWrapper((Activity)paramObj);
                processClearWrapper.boot();
            } else if(commandId.equals(20014)) {
                Logger.log(TAG, "打开全屏的webview");
                openFullScreenWebview((String)paramObj);
            } else if(commandId.equals(20015)) {
                Logger.log(TAG, "打开 活动弹板 的webview");
                openFloatBoardWebview();
            } else if(commandId.equals(20017)) {
                return getUserQid();
            } else if(commandId.equals(20003)) {
                return getUserQt();
            } else if(commandId.equals(20063)) {
                Logger.log(TAG, "插件向母体保存qid的obj =" + null);
                Logger.log(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                // Saves the qid only when paramObj is a String, but always echoes paramObj back,
                // including null or a value of another type that was ignored. Commands 20079,
                // 20080 and 20066 below follow the same save-if-String-then-echo pattern.
                if (paramObj instanceof String) {
                    String qid = (String) paramObj;
                    Logger.log(TAG, "获取插件向母体发命令保存的qid " +qid);
                    TokenHolder.saveQid(mActivity, qid);
                   
                }
                return paramObj;
            } else if(commandId.equals(20079)) {  //保存nikeName
                Logger.log(TAG, "插件向母体保存nickname的obj =" + null);
                Logger.log(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String nickname = (String) paramObj;
                    Logger.log(TAG, "获取插件向母体发命令保存的nickname " +nickname);
                    TokenHolder.saveNickname(nickname);
                   
                }
                return paramObj;
            } else if(commandId.equals(20080)) {  //保存username
                Logger.log(TAG, "插件向母体保存username的obj =" + null);
                Logger.log(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String username = (String) paramObj;
                    Logger.log(TAG, "获取插件向母体发命令保存的username " +username);
                    TokenHolder.saveUsername(username);
                   
                }
                return paramObj;
            } else if(commandId.equals(20066)) {  //保存accessToken
                Logger.log(TAG, "插件向母体保存token的obj =" + null);
                Logger.log(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String token = (String) paramObj;
                    // The token itself never reaches the log: only "null" for an empty value or
                    // "***" otherwise.
                    Logger.log(TAG, "获取插件向母体发命令保存的token " + (TextUtils.isEmpty(token) ? "null" : "***"));
                    TokenHolder.saveToken(token);
                   
                }
                return paramObj;
            } else if(commandId.equals(20064)) {
                Logger.log(TAG, "插件向母体发送清除数据的命令");
                // The inner try means a failure while clearing only prints a stack trace, and the
                // command still returns null instead of reaching the outer handler.
                try {
                    LoginState.clear();//清除token等数据
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(commandId.equals(20061)) {
                Logger.log(TAG, "插件向母体保存cookie的obj =" + null);
                Logger.log(TAG, "paramObj instanceof String[]:" + (paramObj instanceof String[]));
                // 20061 takes an array of cookies for LoginState.saveCookies, whereas 20062 below
                // takes one cookie String for saveCookie.
                if (paramObj instanceof String[]) {
                    String[] cookie = (String[]) paramObj;
                    Logger.log(TAG, "获取插件向母体发命令保存的 cookies " +cookie);
                    LoginState.saveCookies(cookie);
                   
                }
                return paramObj;
            } else if(commandId.equals(20062)) {
                Logger.log(TAG, "插件向母体保存cookie的 obj =" + (paramObj == null ? "null" : "***"));
                Logger.log(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String cookie = (String) paramObj;
                    Logger.log(TAG, "获取插件向母体发命令保存的 cookies " + (TextUtils.isEmpty(cookie) ? "null" : "***"));
                    LoginState.saveCookie(cookie);
                   
                }
                return paramObj;
            } 
            else if(commandId.equals(20019)) {
                return getUserAccount();
            } else if(commandId.equals(20018)) {
                return getUserAccessToken();
            } else if(commandId.equals(20020)) {
                Logger.log(TAG, "执行切换账号:" + (String)paramObj);
                dologinSwitchAccounts();
            } else if(commandId.equals(20022)) {
                return getBBSUrl();
            } else if(commandId.equals(20023)) {
                return getKefuUrl();
            } else if(commandId.equals(20067)) {
                return UrlConfig.getGameUrl(mActivity);
            } else if (20024 == commandId) {//修改自动登录配置
                Logger.log(TAG, "修改自动登录配置文件" + (String)paramObj);
                try {
                    // Writes the value under key "try_auto_login" in the "autologin_config"
                    // preferences; any failure is silently ignored. Command 20025 reads the same
                    // key back and gets "1" when nothing has been stored yet.
                    PrefsUtil.putString(mActivity, "try_auto_login",
                            (String)paramObj, "autologin_config");
                } catch (Exception e) {
                }
            } else if (20025 == commandId) {//获取自动登录配置
                Logger.log(TAG, "获取自动登录配置文件");
                String value = PrefsUtil.getString(mActivity, "try_auto_login", "1",
                        "autologin_config");//获取自动登录值
                Logger.log(TAG, "获取自动登录配置文件: " + value);
                return value;
            } else if(commandId.equals(20026)) {
                return LoginState.getUsername();
            } else if(commandId.equals(20081)) {
                return LoginState.getNickname();            
            } else if(commandId.equals(20027)) {
                return LoginState.getSessionKey();
            } else if(commandId.equals(20028)) {
                // For 20028 paramObj must be a Context; a null Context makes logoutFromCommand
                // return without doing anything.
                logoutFromCommand((Context)paramObj);
            } else if(commandId.equals(20029)) {
                String msg = (String) paramObj;
                // A null or empty message shows nothing. The toast appears on the plugging
                // manager's work activity, not on mActivity.
                if(null != msg && msg.length() > 0) {
                    ToastHelper.showWithGravity(ApkPluggingManager.getInstance().getWorkActivity(), msg,  Gravity.BOTTOM);
                }
            } else if(commandId.equals(20030)) {
                SystemMessageHelper.getInstance(mActivity).setEnabled(false);
            } else if(commandId.equals(20031)) {
                SystemMessageHelper.getInstance(mActivity).setEnabled(true);
            } else if (20033 == commandId) {
                // Returns a Boolean telling whether CallbackRegistry holds a callback for the
                // Integer key in paramObj.
                return findCpCallback(paramObj);
            } else if (20034 == commandId) {
                returnCpExcuteCallback(paramObj);
            } else if (20035 == commandId) {
               doPayCallback(paramObj);
            } else if (20038 == commandId) {
                // Drops the cached bank data and sets the refresh flag, so PayBankHelper can
                // reload the bank list the next time it is used.
                HookLogger.log("jw", "unbind bank refresh");
                PayBankHelper.clearBank();
                PayBankHelper.setBankRefresh(true);
            } else if (20037 == commandId) { //打开实名制
                // Expects an Integer status and does nothing when the user is not logged in. For
                // example, status 2 with a valid login runs startRealNameTest with smrzCode 2,
                // while status 0 opens the real-name screen directly.
                if(paramObj instanceof Integer){
                    int status = (Integer)paramObj;
                    Logger.log(TAG, "实名制开始，登录信息 accessToken ==>" + (TextUtils.isEmpty(getUserAccessToken()) ? "null" : "***") + ",qihooId==>" + getUserQid());
                    if (isLogined()) {
                        if (status != 0) {
                            startRealNameTest(getUserAccessToken(), getUserQid(), status);
                        } else {
                            SocialAuthHelper.openRealName(mActivity);
                        }
                    }
                }else{
                    Logger.log(TAG, "打开实名制时传递参数有误==" + (paramObj != null ? paramObj.toString() : null));
                }
            }  else if(20041 == commandId){
                
                Logger.log(TAG, "支付插件命令====开始了");
                
                // Every branch ends with the same doPluggingCommand(1, 31, 22, null) call, made
                // either at once or from the dialog's onFinished, so the plugin can continue once
                // the real-name step is settled.
                if(SocialAuthHelper.isRealNameRequired(mActivity, getUserQid())) {
                    
                    boolean isOpen = SocialAuthHelper.openRealNameDialog(mActivity, new IDispatcherCallback() {
                        
                        @Override
                        public void onFinished(String data) {
                            Logger.log(TAG, "关闭支付插件调起的实名制");
                            ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 22, null);
                        }
                    });
                    
                    if(isOpen) {
                        // Returning here when the dialog opened stops the call to command 22 from
                        // being made twice; the dialog callback makes it instead.
                        return null;
                    } else {
                        Logger.log(TAG, "没有打开 实名制");
                        ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 22, null);
                    }
                } else {
                    Logger.log(TAG, "压根不能调起的实名制");
                    ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 22, null);
                }
            } else if(20039 == commandId){
                // Launches ContainerActivity with function_code 1037 in a new task, passing a
                // landscape flag taken from mActivity's current configuration.
                Bundle bundle = new Bundle();
                bundle.putInt("function_code", 1037);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("screen_orientation", mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                intent.putExtra("is_in_sdk_call", true);
                mActivity.startActivity(intent);
            } else if(20040 == commandId){
                // Same explicit launch of ContainerActivity, here with function_code 2091 and a
                // title; screen_orientation is fixed to false instead of being read from the
                // configuration.
                Intent intent = new Intent();
                intent.putExtra("function_code", 2091);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "支付宝签约");
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", false);
                intent.putExtra("is_in_sdk_call", true);
                intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_in_sdk_call", true);
                mActivity.startActivity(intent);
            }else if((20068 == commandId)) {
                Logger.log(TAG, "登录插件命令====开始了");
                // The callback body is empty, so the plugin gets no result from this real-name
                // screen.
                SocialAuthHelper.openLoginRealName(mActivity, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        
                    }
                });
            } else if(20070 == commandId){
                Logger.log(TAG, "PluggingHostProxy 插件里微信发起授权，在母体中进行授权");
                ToastHelper.show(mActivity, "正在打开微信...");
                // If WeChat is installed, the result arrives in wxLoginCallback. Otherwise the
                // plugin is told "未安装微信" through sendWXauthResult, and the pending login is
                // re-dispatched without a code so the login flow resumes.
                WxLoginHelper wxLoginHelper = getWxLoginHelper();
                if (wxLoginHelper.isWxInstalled()) {
                    wxLoginHelper.login(mActivity, wxLoginCallback);
                } else {
                    ToastHelper.show(mActivity, "检查微信是否安装");
                    sendWXauthResult("未安装微信");
                    doRetryWXLogin(false,null);
                }
            } else if(20076 == commandId){
                Logger.log(TAG, "PluggingHostProxy 插件里QQ发起授权，在母体中进行授权");
                // getInstance may return null, and a null helper takes the same path as QQ not
                // being installed: a toast, then the pending login re-dispatched without QQ
                // credentials.
                QqAuthHelper authHelper = QqAuthHelper.getInstance(mActivity);
                if (authHelper != null && authHelper.isQqInstalled(mActivity)) {
                    ToastHelper.show(mActivity, "正在打开QQ...");
                    openQQView();
                } else {
                    ToastHelper.show(mActivity, "检查QQ是否安装");
                    doRetryQQLogin(false);
                }
            } else if(20077 == commandId){
                Logger.log(TAG, "PluggingHostProxy 插件里wb发起授权，在母体中进行授权");
                // Unlike WeChat and QQ, Weibo has no install check here; openWBView always
                // launches function_code 272.
                openWBView();
            } else if(20069 == commandId){
                // For 20069 paramObj must be an Intent carrying quitCode, quitData and callback_id
                // extras.
                doQuitCallback((Intent)paramObj);
            } else if(20071 == commandId){
                ErrorLog.log(TAG, new Object[]{"open onNetDiagnose!!!!"});
                DiagnoseManager.getInstance().runDiagnose(mActivity, DiagnoseType.DEFAULT, new DiagnoseListener() {
                    
                    @Override
                    public void onFinish() {
                        ErrorLog.log(TAG, new Object[]{"onNetDiagnoseFinish!"});
                        
                    }
                });
            } else if (20072 == commandId) {
               return ShareHelper.getShareData(mActivity);
            } else if (20073 == commandId) {
                try {
                    // A Boolean parameter sets the cache flag directly. A null or non-Boolean
                    // value, or any exception while setting it, leaves the cache enabled.
                    if (null!=paramObj && paramObj instanceof Boolean) {
                        LoginState.setCacheEnabled((Boolean)paramObj);
                    } else {
                        LoginState.setCacheEnabled(true);
                    }
                } catch (Exception e) {
                    LoginState.setCacheEnabled(true);
                }
            } else if (20082 == commandId) {
                // 20082 returns false every time, whatever paramObj holds.
                return false;
            } else if (20043 == commandId) {
                // 不做处理
            } else if (20047 == commandId) {
                doThirdShare((JSONObject)paramObj);
            } else if (20075 == commandId) {
                doShare640((JSONObject)paramObj);
            }else if(20065 == commandId){//登录结束的命令
                Logger.log(TAG, "登录结束的命令处理");
                loginEndFromPlugin(paramObj);
            }else if (20042 == commandId) {
                // GameUnionPluginHelper's result is returned only for a String parameter; anything
                // else falls through to null.
                if (paramObj != null && paramObj instanceof String) {
                    return GameUnionPluginHelper.execute(mActivity, (String) paramObj);
                }
            }
            
        } catch (Exception e) {
            // This catch covers every handler above, including ClassCastException from wrong
            // parameter types and NullPointerException from a null paramObj, so the plugin always
            // gets null rather than an exception.
            Logger.log(TAG, "[doPluggingCommand] command=" + commandId + "，发生异常：" + e.toString());
        }
        return null;
    }
    
    
    
    /**
     * 
     * 功能：登录回调
     * @param paramObj
     */
    private void loginEndFromPlugin(Object paramObj) {
        // Expects an ArrayList ordered [callback, result], which is the reverse of the [result,
        // callback] order used by returnCpExcuteCallback. A null value, a non-list or a list
        // shorter than 2 is ignored, and a non-String at index 1 throws ClassCastException up to
        // doPluggingCommand's catch.
        Logger.log(TAG, "登录结束的命令处理 loginEndFromPlugin obj="+paramObj);
        if(paramObj == null) return;
        ArrayList<Object> paramList = null;
        if(paramObj instanceof ArrayList) {
            paramList = (ArrayList<Object>) paramObj;
        }
        Logger.log(TAG, "登录结束的命令处理 loginEndFromPlugin paramList="+paramList);
        if(paramList != null) {
            if(paramList.size() < 2) return;
            Object objCallback = paramList.get(0);
            Logger.log(TAG, "登录结束的命令处理 loginEndFromPlugin objCallback="+objCallback);
            String result = (String)paramList.get(1);
            Logger.log(TAG, "登录结束的命令处理 loginEndFromPlugin result="+result);
            if(objCallback == null) return;
            if(objCallback instanceof IDispatcherCallback) {
                IDispatcherCallback callback = (IDispatcherCallback) objCallback;
                callback.onFinished(result);
            }
        }
    }

    /**
     * Turns the iapppay result into a JSONObject with keys resultCode, signvalue and resultInfo
     * and pushes it to the current plugin as command 12. With Android's JSONObject, putting a null
     * string value removes that key, so a null signvalue leaves signvalue out of the object.
     */
    IPayResultCallback mIPayResultCallback = new IPayResultCallback() {
        @Override
        public void onPayResult(int resultCode, String signvalue, String resultInfo) {
            Logger.log(TAG, "requestCode:" + resultCode + ",signvalue:" + signvalue + ",resultInfo:" + resultInfo
            );
            JSONObject result = new JSONObject();
            try {
                result.put("resultCode", resultCode);
                result.put("signvalue", signvalue);
                result.put("resultInfo", resultInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
                    12, result);
        }
    };
    
    /**
     * 功能：调用爱贝支付sdk进行支付
     * @param paramObj JSONObject对象
     */
    protected void startIappayPay(Object paramObj) {
        // Reads params, paytype and angent_id in that order. A JSONException stops reading at the
        // first missing key and leaves the rest at "" or 0, yet init and startPay still run with
        // those defaults. A null paramObj throws a NullPointerException, which doPluggingCommand
        // catches.
        if(null == mActivity)
            return;

        String params = "";
        int payType = 0;
        String agentId = "";
        JSONObject json = (JSONObject) paramObj;
        try {
            params = json.getString("params");
            payType = json.getInt("paytype");
            agentId = json.getString("angent_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HookLogger.log("jw", "iappay obj:" + json);
        // init is called on every payment, immediately before startPay, and the result comes back
        // through mIPayResultCallback.
        IAppPay.init(mActivity, agentId, "");
        IAppPay.startPay(mActivity, params, payType, mIPayResultCallback);
    }

    /**
     * 功能：调用新生支付sdk进行支付
     * @param paramObj JSONObject对象
     */
    protected void startHeepay(Object paramObj) {
        // Builds the comma-joined string token_id,agent_id,agent_billid,paytype. For example,
        // {"token_id":"t","paytype":"20","angent_id":"a","agent_billid":"b"} gives "t,a,b,20".
        // Reading stops silently at the first missing key, so paytype stays "30" when token_id or
        // paytype is absent. The activity comes from the plugin_activity entry, not from
        // mActivity.
        JSONObject json = (JSONObject) paramObj;
        String token_id = "";
        String paytype = "30";
        String agent_id = "";
        String agent_billid = "";
        Activity act = null;
        try {
            token_id = json.getString("token_id");
            paytype = json.getString("paytype");
            agent_id = json.getString("angent_id");
            agent_billid = json.getString("agent_billid");
            act = (Activity)json.get("plugin_activity");
        } catch (Exception e) {
        }
        HookLogger.log("jw", "plugin heepay json:" + json + "," + act);
        String payParams = token_id + "," + agent_id + "," + agent_billid + "," + paytype;
        HookLogger.log("jw", "heepay params:" + payParams);
        HPlugin.pay(act, payParams);
    }

    /**
     * 功能：调用支付宝sdk的支付接口
     * @param paramObj 支付宝支付接口所需入参
     */
    private void startAlipay(Object paramObj) {
        // PayTask.pay blocks until the payment finishes, so it runs on a new worker thread. The
        // raw result string is pushed to the current plugin as command 13 from that thread.
        if (null == mActivity)
            return;
        if (paramObj == null)
            return;
        
        final String payInfo = (String) paramObj;
        Thread payThread = new Thread() {
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                String result = alipay.pay(payInfo, true);
                Logger.log(TAG, "alipay_result:" + result);
                ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
                        13, result);
            }
        };
        payThread.start();
    }
    
    /**
     * 功能：调用现在支付sdk的支付接口
     * @param paramObj JSONObject对象
     */
    protected void startNowPay(Object paramObj) {
        // Reads pay_params and plugin_activity, silently keeping "" and null if reading fails,
        // including a NullPointerException for a null paramObj. Every backslash is then stripped,
        // so {\"k\":\"v\"} becomes {"k":"v"}. The SDK's respCode, errorCode and respMsg are pushed
        // to the plugin as command 24, sent as a JSON string rather than a JSONObject.
        JSONObject json = (JSONObject) paramObj;
        String payParams = "";
        Activity act = null;
        try {
            payParams = json.getString("pay_params");
            act = (Activity) json.get("plugin_activity");
        } catch (Exception e) {
        }
        payParams=payParams.replace("\\","");
        HookLogger.log("jw", "host pay obj:" + json);
        HookLogger.log("jw", "host now_params:" + payParams);
        payParams = payParams.replace("\\","");
        HookLogger.log("jw", "host now_params after:" + payParams);
        WechatPayPlugin.getInstance().init(act).setCallResultReceiver(new ReceivePayResult() {
            @Override
            public void onIpaynowTransResult(ResponseParams params) {
                JSONObject result = new JSONObject();
                try {
                    result.put("respCode", params.respCode);
                    result.put("errorCode", params.errorCode);
                    result.put("respMsg", params.respMsg);
                } catch (Exception e) {
                }
                HookLogger.log("jw", "now pay result:" + result);
                ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
                        24, result.toString());
            }
        }).pay(payParams);
    }
    
    /**
     * Returns silently for a null context or an empty URL. Otherwise it opens function_code 2049
     * with page_from "wukong" through LoginChecker with no callback, unlike openFullScreenWebview,
     * which starts ContainerActivity directly.
     */
    protected void openWebView(Context activity ,String url) {

        if (activity == null)
            return;

        if( TextUtils.isEmpty(url) ) {
            return;
        }
        
        Intent intent = new Intent();

        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation", activity.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("page_url", url);
        intent.putExtra("page_from", "wukong");
        LoginChecker.dispatch(
                activity, 
                intent,
                null);
    }

    private void openFullScreenWebview(String url) {
        Intent intent = new Intent();
        if(!(mActivity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation", mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Null and empty URLs are both sent as "", so page_url is never a null extra.
        if(TextUtils.isEmpty(url)) {
            url = "";
        }
        intent.putExtra("page_url", url);
        intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mActivity.startActivity(intent);
    }
    
    private void openFloatBoardWebview() {
        BulletinManager.getInstance().openBulletin(mActivity, "fuchuang");
    }
    
    /**
     * These four getters and the two URL getters below read LoginState or UrlConfig directly,
     * whereas isLogined checks TokenHolder's copies instead.
     */
    private String getUserQid() {
        return LoginState.getQid();
    }
    
    private String getUserQt() {
        return LoginState.getQt();
    }
    
    private String getUserAccessToken(){
        return LoginState.getAccessToken();
    }
    
    private String getUserAccount() {
        return LoginState.getAccount();
    }

    private String getBBSUrl() {
        return UrlConfig.getBbsUrl(mActivity);
    }

    private String getKefuUrl() {
        return UrlConfig.getKefuUrl(mActivity);
    }

    /**
     * A registered MatrixCallBack takes over with code 257 and the built-in login screen is
     * skipped; only when none is registered does startLogin run.
     */
    protected void doLoginAccount() {
        if (mActivity == null) {
            return;
        }

        CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
        if (cb != null) {
            cb.execute(mActivity, 257, null);
            return;
        }
        startLogin(mActivity);
    }
    
    //进入登录界面方法
    protected void startLogin(Context context) {
        if(context == null) {
            return;
        }
        Logger.log(TAG, "startLogin");
        // Fires whether or not login succeeded: the log line only records the outcome, and the
        // plugin always receives TokenHolder's current cookie, which may be empty, as command 8.
        IDispatcherCallback loginCallback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                Logger.log(TAG, isLogined() ? "login ok" : "login failed");
                ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
                        8, TokenHolder.getCookie());
            }

        };
        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", context.getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("is_in_sdk_call", true);
        
        LoginChecker.dispatch(
                context, intent, loginCallback);
    }

    //判断是否登录
    protected boolean isLogined() {
        // True only when cookie, access token and qid are all non-empty. For example, cookie "c",
        // token "t" and qid "" gives false. The log masks the cookie and token but prints the qid
        // as it is.
        String cookie = TokenHolder.getCookie();
        String accessToken = TokenHolder.getAccessToken();
        String qid = TokenHolder.getQid();
        LogUtils.log(TAG, "cookie:", TextUtils.isEmpty(cookie)? "null" : "***", 
                ",accessToken:", TextUtils.isEmpty(accessToken) ? "null" : "***", 
                        ",qid:", TextUtils.isEmpty(qid)? "null" : qid);
        //判断是否处于登录状态
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(qid)) {
            return false;
        }

        return true;
    }

    //点击切换账号执行方法
    public void dologinSwitchAccounts() {
        // Switching goes only through a registered MatrixCallBack with code 258. With no callback
        // or no activity, nothing happens and the plugin gets no reply.
        Logger.log(TAG, "执行切换账号:mActivity=" + mActivity);
        if (mActivity == null) {
            return;
        }

        CPCallBackMgr.MatrixCallBack cb = CPCallBackMgr.getMatrixCallBack();
        Logger.log(TAG, "执行切换账号:cb=" + cb);
        if (cb != null) {
            cb.execute(mActivity, 258,
                    null);
        }
    }
    //退出方法
    private void logoutFromCommand(Context context) {
        if( null == context ) return;
        Logger.log("logout_from_apk", "母体开始处理退出登录：logoutFromCommand");
        Intent logoutIntent = new Intent();
        // Sends function_code 265 with the SDK's version code as a string through
        // PluginLoginBridge, with no result callback.
        logoutIntent.putExtra("function_code", 265);
        logoutIntent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        new PluginLoginBridge().launch(context, 265, logoutIntent, null);
    }
    
    /**
     * The callback receives the raw response string from function_code 2052; startRealNameTest
     * parses it.
     */
    protected void doSdkAntiAddictionQuery(final String accessToken,
            final String qid, IDispatcherCallback callback) {
        Intent intent = getAntiAddictionIntent(accessToken, qid);
        Matrix2.dispatchFunction(mActivity, intent, callback);
    }
    
   /**
    * Builds an explicit ContainerActivity intent; the Bundle's access token, qid and function code
    * are merged into the extras next to is_in_sdk_call.
    */
   private Intent getAntiAddictionIntent(String accessToken, String qid) {
        Bundle params = new Bundle();
        params.putString("access_token", accessToken);
        params.putString("qihoo_user_id", qid);
        params.putInt("function_code", 2052);
        Intent i = new Intent(mActivity, ContainerActivity.class);
        i.putExtra("is_in_sdk_call", true);
        i.putExtras(params);
        return i;
    }
    
    
    /**
     * Records tracker status 2 with the smrzCode before launching and resets it to 0 when the
     * screen finishes. The user is marked registered for this qid whatever data the screen
     * returns.
     */
    protected void doSdkRealNameRegister(final String qid ,final Context context, int smrzCode) {
        RealNameTracker.saveStatus(context, 2, String.valueOf(smrzCode));
        Intent intent = getRealNameRegisterIntent(context, qid, smrzCode);
        Matrix2.invokeActivity(mActivity, intent, new IDispatcherCallback(){
            @Override
            public void onFinished(String data) {
                RealNameHelper.saveRegistered(mActivity, true, qid);
                RealNameTracker.updateStatus(context, 0);
                Logger.log(TAG, "实名认证结果：" + data);
            }
            
        });
    }
   
   /**
    * Orientation is read from the passed context, but the intent itself is created against
    * mActivity; the background picture is always "" and the style always 0.
    */
   private Intent getRealNameRegisterIntent(Context context, String qid, int smrzCode) {
       Bundle params = new Bundle();
       params.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE );
       params.putString("qihoo_user_id", qid);
       params.putString("ui_background_pictrue", "");
       params.putInt("function_code", 260);
       params.putInt("smrzCode_", smrzCode);
       params.putInt("smrzCode_style", 0);
       Intent i = new Intent(mActivity, ContainerActivity.class);
       i.putExtra("is_in_sdk_call", true);
       i.putExtras(params);
       return i;
    }
   
    /**
     * Queries the account status, then decides whether to launch registration based on smrzCode.
     * For example, a response {"error_code":0,"content":{"ret":[{"status":0}]}} with smrzCode 1
     * and no earlier registration for the qid launches doSdkRealNameRegister.
     */
    private void startRealNameTest(final String accessToken, final String qid, final int smrzCode) {
        Logger.log(TAG,"开始实名验证======");
        //请求用户实名认证状态
        doSdkAntiAddictionQuery(accessToken, qid, new IDispatcherCallback(){
            @Override
            public void onFinished(String data) {
                Logger.log(TAG,"是否实名验证data数据：" + data);
                AtomicBoolean isNeedRealName = new AtomicBoolean(false);//是否需要实名认证
                Logger.log(TAG,"是否实名验证isNeedRealName start==：" + isNeedRealName.get());
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        // optInt returns 0 when error_code is missing, so such a response is
                        // parsed as a success; a missing content or ret raises JSONException, and
                        // the flag stays false.
                        if (0 == json.optInt("error_code")) {//请求成功
                            JSONObject contentObj = json.getJSONObject("content");
                            if (contentObj != null) {
                                JSONArray retArr = contentObj.getJSONArray("ret");
                                if (retArr != null && retArr.length() > 0) {
                                    JSONObject ret = retArr.getJSONObject(0);
                                    // A missing status also reads as 0, which saves status 0 and
                                    // marks real-name registration as needed.
                                    int status = ret.optInt("status");
                                    //0：没有实名过，1：没有成年，2：成年了
                                    
                                    //保存实名认证到本地
                                    RealNameHelper.saveStatus(mActivity, status, qid);
                                    switch (status) {
                                    case 0://"未认证(无此用户信息)"
                                        isNeedRealName.set(true);
                                        Logger.log(TAG,"无此用户数据");
                                        break;
                                    case 1://"未成年"
                                        isNeedRealName.set(false);
                                        Logger.log(TAG,"未成年");
                                        break;
                                    case 2://"已成年"
                                        isNeedRealName.set(false);
                                        Logger.log(TAG,"已成年");
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.log(TAG,"异常==" + e.toString());
                    }
                }
                
                Logger.log(TAG,"是否实名验证isNeedRealName：end==" + isNeedRealName.get());
                // Only status 0 sets the flag. Then smrzCode 1 registers once per qid, 2 or 3
                // registers on every call, and 0 or any other code does nothing.
                if (isNeedRealName.get()) {
                    if (smrzCode == 0) {//不认证
                        Logger.log(TAG,"不认证==");
                    } else if (smrzCode == 1) { // 首次认证
                        Logger.log(TAG,"首次认证==");
                        if(!RealNameHelper.isRegistered(mActivity, qid)){
                            doSdkRealNameRegister(qid, mActivity, smrzCode);
                        }
                    } else if (smrzCode == 2 || smrzCode == 3) {
                        Logger.log(TAG,"每次登录认证和不可直接跳过");
                            doSdkRealNameRegister(qid, mActivity, smrzCode);
                    }
                } else {
                    Logger.log(TAG,"不需要实名验证== end");
                }
            }
        });
    }
    
    /**
     * Creates and initializes the helper on first use only; later calls return the same instance
     * bound to the activity in use at that first call.
     */
    private WxLoginHelper getWxLoginHelper() {
        if (helper == null) {
            helper = new WxLoginHelper();
            helper.init(mActivity);
        }
        return helper;
    }
    
    /**
     * A null result reports failure to the plugin and resumes login without a code. Otherwise the
     * WeChat error code is always reported first through wxauthQdas, with any exception there
     * ignored.
     */
    private WxLoginHelper.WxLoginCallback wxLoginCallback = new WxLoginHelper.WxLoginCallback() {

        @Override
        public void onResult(WxLoginResult result) {
            if (null==result) {
                Logger.log(TAG, "WXLoginResult null !!! result="+result);
                sendWXauthResult("WXLoginResult null !!!");
                doRetryWXLogin(false,null);
                return;
            }
            try {
                wxauthQdas(result.data);
            } catch (Exception e) {
            }
            
            Logger.log(TAG, "PluggingHostProxy 回调 resultcode="+result.resultCode);
            // Only resultCode 1 carrying a SendAuth.Resp saves the code, resumes login with it and
            // returns without a toast. resultCode 1 with other data reaches the toast but does not
            // resume login, while any other code resumes login without a code and then shows the
            // toast.
            if (1==result.resultCode) {
                //处理登录的code
                if (result.data!=null && result.data instanceof SendAuth.Resp) {
                    SendAuth.Resp wxResp = (SendAuth.Resp) result.data;
                    String code = wxResp.code;
                    Logger.log(TAG, "命令后获取到的  onResp() code=" + (TextUtils.isEmpty(code) ? "null" : "***"));
                    AuthHelper.saveWxCode(mActivity,code); //保存获取到的微信登录code的值
                    doRetryWXLogin(true,code);
                    return;
                }
            } else { //微信授权不成功
                doRetryWXLogin(false,null);
            }
            
            //登录失败
            if(!TextUtils.isEmpty(result.message)) {
                // An int concatenated with "" is never empty, so the code is always appended. For
                // example, message "denied" and code -2 show "denied(-2)".
                ToastHelper.show(mActivity, result.message + (TextUtils.isEmpty(result.resultCode+"") ? "" :"("+result.resultCode+")"));
            } else {
                ToastHelper.show(mActivity, "微信授权失败");
            }
        }
    };

    /**
     * Prefers the pending intent and callback held by PluginLoginBridge. Without an intent it
     * builds a bare one with function_code 257, and without a callback it looks one up in
     * CallbackStore by the intent's callback_id extra, which defaults to 0. The WeChat extras are
     * written into that shared pending intent, so they remain on it afterwards.
     */
    private void doRetryWXLogin(boolean isSuccess, String code) {
        IDispatcherCallback loginCallback = PluginLoginBridge.pendingCallback;
        
        Intent pendingIntent = PluginLoginBridge.pendingIntent;
        
        if (pendingIntent == null) {
            pendingIntent = getLoginIntent();
        }
        
        if (loginCallback == null) {
            Long callbackId = pendingIntent.getLongExtra(
                    "callback_id", 0L);
            loginCallback = CallbackStore.get(callbackId);
        }
        
        if (isSuccess) {
            pendingIntent.putExtra("sf_login_type", "weixin");
            pendingIntent.putExtra("weixin_code", code);
        }
        
        LoginChecker.dispatch(mActivity, pendingIntent, loginCallback);
    }
    
    /**
     * Nothing is launched without an activity. The screen's result string goes to dealWBResult,
     * which resumes the pending login either way.
     */
    private void openWBView() {
        Logger.log(TAG, "openWBView()  1");
        if (mActivity == null ){
            return ;
        }
        Logger.log(TAG, "openWBView()  2");
        Intent intent = new Intent();
        intent.putExtra("function_code", 272);
        intent.putExtra("is_in_sdk_call", true);
        Matrix2.invokeActivity(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String result) {
                Logger.log(TAG, "WB登录结果：" + result);
                dealWBResult(result);
                
            }
        });
    }
    
    private void dealWBResult(String result) {
        boolean isSuccess = isWBDataSucc(result);
        doRetryWBLogin(isSuccess);
      
    }
    
    /**
     * Same intent and callback lookup as doRetryWXLogin. On success, Weibo extras are added only
     * when the stored token has both a uid and a token; otherwise the login is re-dispatched
     * unchanged.
     */
    private void doRetryWBLogin(boolean isSuccess) {
        IDispatcherCallback loginCallback = PluginLoginBridge.pendingCallback;
        
        Intent pendingIntent = PluginLoginBridge.pendingIntent;
        
        if (pendingIntent == null) {
            pendingIntent = getLoginIntent();
        }
        
        if (loginCallback == null) {
            Long callbackId = pendingIntent.getLongExtra(
                    "callback_id", 0L);
            loginCallback = CallbackStore.get(callbackId);
        }
        
        if (isSuccess) {
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mActivity);
            if (accessToken!=null) {
                String uid = accessToken.getUid();
                String token = accessToken.getToken();
                
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                    
                    pendingIntent.putExtra(
                            "sf_login_type",
                            "weibo");
                    pendingIntent.putExtra(
                            "weibo_uid", uid);
                    pendingIntent.putExtra(
                            "weibo_token",
                            token);
                }
            }
            
        }
        
        LoginChecker.dispatch(mActivity, pendingIntent, loginCallback);
    }
    
    /**
     * Bare fallback intent holding only function_code 257, the same code startLogin uses; it
     * carries no callback_id extra.
     */
    private Intent getLoginIntent() {
        Intent intent = new Intent();
        intent.putExtra("function_code",
                257);
        return intent;
    }
    
    
    /**
     * True only when the data parses as JSON with errno 1. For example, {"errno":1} gives true,
     * {"errno":0} gives false, and empty or unparsable text gives false.
     */
    private boolean isWBDataSucc(String data) {

        boolean ret = false;

        if(TextUtils.isEmpty(data)){
            return ret;
        }

        try {
            JSONObject json = new JSONObject(data);
            int errno = JsonUtil.getInt(json, "errno");

            if(1 == errno){
                ret = true;
            }

        } catch (Exception e) {

        }
        return ret;
    }
    
    /**
     * Nothing is launched without an activity. The result of function_code 271 goes to
     * dealQQResult, which resumes the pending login either way.
     */
    private void openQQView() {
       
        Logger.log(TAG, "openQQView()  1");
        if (mActivity == null ){
            return ;
        }
        Logger.log(TAG, "openQQView()  2");
        Intent intent = new Intent();
        intent.putExtra("function_code",
                271);
        intent.putExtra("is_in_sdk_call", true);
        Matrix2.invokeActivity(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String result) {
                Logger.log("qq_login", "qq登录结果：" + result);
                dealQQResult(result);
                
            }
        });
    }
    

    private void dealQQResult(String result) {
        boolean isSuccess = isQQDataSucc(result);
        doRetryQQLogin(isSuccess);
      
    }

    /**
     * Same lookup as doRetryWXLogin. QQ extras are added only on success with both an openid and
     * an access token; otherwise the pending login is re-dispatched without them.
     */
    private void doRetryQQLogin(boolean isSuccess) {
        IDispatcherCallback loginCallback = PluginLoginBridge.pendingCallback;
        
        Intent pendingIntent = PluginLoginBridge.pendingIntent;
        
        if (pendingIntent == null) {
            pendingIntent = getLoginIntent();
        }
        
        if (loginCallback == null) {
            Long callbackId = pendingIntent.getLongExtra(
                    "callback_id", 0L);
            loginCallback = CallbackStore.get(callbackId);
        }
        if (isSuccess) {
            String openId = QqAuthHelper.getOpenId();
            String accessToken = QqAuthHelper.getAccessToken();
            
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                
                pendingIntent.putExtra(
                        "sf_login_type",
                        "qq");
                pendingIntent.putExtra(
                        "qq_openid", openId);
                pendingIntent.putExtra(
                        "qq_access",
                        accessToken);
            }
        }

        LoginChecker.dispatch(mActivity, pendingIntent, loginCallback);
    }

    /**
     * Same rule as isWBDataSucc: only parsable JSON with errno 1 counts as success.
     */
    private boolean isQQDataSucc(String data) {
   
           boolean ret = false;

           if(TextUtils.isEmpty(data)){
               return ret;
           }

           try {
               JSONObject json = new JSONObject(data);
               int errno = JsonUtil.getInt(json, "errno");

               if(1 == errno){
                   ret = true;
               }

           } catch (Exception e) {

           }
           return ret;
    
    }

    /**
     * optString returns "" for missing keys, so absent fields are shared as empty strings rather
     * than failing. The callback only logs the share result.
     */
    private void doShare640(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            String shareUrl = json.optString("share_url");
            String shareTitle = json.optString("share_title");
            String shareDesc = json.optString("share_desc");
            String shareType = json.optString("share_type");
            String shareIcon = json.optString("share_icon");
            String bigImageUrl = json.optString("big_image_url");
            ShareHelper.share(mActivity, shareUrl, shareTitle, shareDesc, shareIcon, shareType, bigImageUrl,
                    new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    LogUtils.log(TAG, "share res: ", data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares with the icon and big image fixed to null, share type fixed to "7", and the caller's
     * share_id.
     */
    private void doThirdShare(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            String shareUrl = json.optString("share_url");
            String shareTitle = json.optString("share_title");
            String shareDesc = json.optString("share_desc");
            String shareId = json.optString("share_id");
            ShareHelper.shareWithId(mActivity, shareUrl, shareTitle, shareDesc, null, null, "7", shareId,
                    new IDispatcherCallback() {
                @Override
                public void onFinished(String data) {
                    LogUtils.log(TAG, "share res: ", data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void doQuitCallback(Intent intent) {
        if (intent==null) {
            Logger.log(TAG, "quit callback intent is empty,so return.");
            return;
        }
        // Missing extras fall back to quitCode 0, null quitData and callback id 0.
        int quitCode = intent.getIntExtra("quitCode", 0);
        String quitResult = intent.getStringExtra("quitData");
        long callbackId = intent.getLongExtra("callback_id", 0L);
        IDispatcherCallback cb = CallbackStore.get(callbackId);

        // A non-zero quitCode disables the floating window, stops the suspend manager and records
        // the exit statistic; with 0, only the system message refresh below runs.
        if (quitCode != 0) {
            FloatHelper.getInstance(mActivity).setEnabled(false);
            SuspendManager.getInstance().stop();
            /************ 统计：退出主动调用 ***********/
            QHStatDo.OnExit();
        }
        
        // The refresh and the callback run for every quitCode, and the callback receives quitData
        // unchanged.
        SystemMessageHelper.getInstance(mActivity).refresh();
        
        if (cb != null) {
            cb.onFinished(quitResult);
        }
    }
    
    /**
     * Expects an ArrayList ordered [result, callback]. A non-list or wrongly typed element throws
     * ClassCastException, which the doPluggingCommand catch absorbs; a list shorter than 2 or a
     * null callback is ignored.
     */
    public void returnCpExcuteCallback(Object paramObj) {
        if ( paramObj == null ) return;
        
        Logger.log("haimayun", "接收到来自插件的请求，需要调用CP的回调");
        
        ArrayList<Object> paramList = (ArrayList<Object>) paramObj;
        
        if ( paramList != null ) {
            if ( paramList.size() < 2 ) return;
            String result = (String)paramList.get(0);
            IDispatcherCallback callback = (IDispatcherCallback) paramList.get(1);
            
            if ( callback == null ) {
                return;
            }
            
            callback.onFinished(result);
        }
    }
    
    /**
     * paramObj must be an Integer key, and null returns false. A non-Integer throws
     * ClassCastException, which the doPluggingCommand catch absorbs.
     */
    public Boolean findCpCallback(Object paramObj) {
        Boolean result = false;
        if (paramObj == null)
            return result;

        Integer callbackKey = (Integer) paramObj;

        CallbackRegistry registry = CallbackRegistry.getInstance();
        if (registry.findCallback(callbackKey) != null) {
            result = true;
        }

        return result;
    }
    
    /**
     * paramObj must be an Intent; its own extras are kept, and it is redirected to
     * ContainerActivity. When the screen finishes, the callback pushes the result to the plugin as
     * command 23, writes it into the same intent under main_plugin_wallet_pay_result, and sends
     * that intent to the host handler with command 50005.
     */
    public void doPayCallback(Object paramObj) {
        if (paramObj == null)
            return;

        final Intent intent = (Intent) paramObj;
        IDispatcherCallback callback = new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                HookLogger.log("jw", "data:" + data);
                ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(
                        23, data);
                intent.putExtra("main_plugin_wallet_pay_result", data);
                ApkPluggingManager.getInstance().sendCommandToHostHandler(1,
                        31,
                        50005,
                        intent);
            }
        };

        // 把回调注册到内存
        long id = CallbackStore.register(callback);
        // The id from CallbackStore lets the launched screen find the callback again; the intent
        // must carry it before startActivity.
        intent.putExtra("callback_id", id);
        intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mActivity.startActivity(intent);
    }

    /**
     * Every WeChat authorization outcome, whether a mapped error code or a message such as
     * "未安装微信", reaches the plugin through this one call with command 25.
     */
    private void sendWXauthResult(String resultcode) {
        ApkPluggingManager.getInstance().doPluggingCommand(
                1,
                31,
                25,
                resultcode);
        
    }
    
    /**
     * Maps the WeChat response's errCode to the string sent to the plugin. For example, -2 sends
     * "1", 0 sends "0", -4 sends a rejection text, and any other code sends a generic text. A null
     * response sends nothing.
     */
    private void wxauthQdas(BaseResp baseResp) {
        if (baseResp==null) {
            return;
        }
        
        int errCode = baseResp.errCode;
        String res;
        switch (errCode) {
                    case -4:
                        res = "errcode:-4,发送被拒绝";
                        break;
                    case -2:
                        res = "1";
                        break;
                    case 0:
                        res = "0";
                        break;
            default:
                res = "发送返回";
                break;
        }
        sendWXauthResult(res);
    }
}
