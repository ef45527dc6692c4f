/*
 * Manages plugin zip packages for a host SDK. It finds plugin files in the app assets and in a
 * save directory, and picks one working version per plugin ID. It then applies a fetched or stored
 * PluginConfig that can pin versions, close plugins or require signature checks, and loads plugins
 * on demand, falling back to lower local versions. Init runs on a worker thread in
 * initApkPluggingManager_Step and finishes on the caller's looper in
 * mInitApkThreadEnd.onLoadFinish, which does the main-thread-only part of each load. Commands
 * travel through doPluggingCommand, either directly or queued on mHostHandler: ID 31 goes to
 * doPluggingCommandInHostSdk and IDs 1 to 31 go to loaded plugins, all sharing the mPluginInfo
 * lists and mPluginNetConf.
 */
package com.qihoo.sdkplugging.host;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.bridge.AccountBridge;
import com.qihoo.gamecenter.sdk.common.LaunchCounter;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkEnv;
import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.common.stat.StatEventIds;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.download.PluginDownloader;
import com.qihoo.sdkplugging.download.PluginPathUtil;
import com.qihoo.sdkplugging.download.PluginSignChecker;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.activity.HostProxyActivity;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingBaseItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingItem;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;
import com.qihoo.sdkplugging.host.service.CommonHostProxyService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance is held by ApkPluggingManagerObj. While initialized it is the AccountBridge
 * callback, and it is passed as the PluggingCommandCallback to every ApkPluggingItem it creates,
 * so plugin requests can come back into doPluggingCommand.
 */
@SuppressLint({"HandlerLeak", "UseValueOf"})
public class ApkPluggingManager implements AccountBridge.AccountCallback, PluggingCommandCallback {
    private static final String TAG = "ApkPluggingManager";
    // Extra key under which startPluginFullScreenWebview passes the page URL to the proxy
    // activity.
    public static final String URL_PARAM = "plugin_extra_url";

    // Replaced by uninitPlugging and emptied at the start of each init. mAssetPluginList holds
    // bundled packages, mAllLocalPluginList every valid file in the save directory, and
    // mWorkPluginList one entry per plugin ID chosen to run.
    public PluggingInfo mPluginInfo = new PluggingInfo();
    // Null until the worker thread fetches or loads a config. While null, isPluginCanWork is false
    // and the getters below return their defaults.
    private PluginConfig mPluginNetConf = null;
    // Built on the worker thread by preLoad_initPluginItemWhileSuccess and finished on the main
    // thread by preLoad_loadLowerVersionPluginWhileSuccess.
    private ArrayList mPreLoadPluginList = null;      // 需要预加载的插件
    // Only stored here and handed back to plugins for host command 20078.
    private int mFloatWndPosition = 0;
    // Activity from initApkPluggingManager or resetActivity. It serves as the Context for loading,
    // asset access, sign checks and stat reports, and is nulled by uninitPlugging.
    private Activity mContext = null;
    // Host callback that answers the host commands this class does not answer itself.
    private PluggingCommandCallback mHostPcb = null;
    // Overwritten by each command forwarded through the last branch of doPluggingCommandInHostSdk.
    // getDCommand returns it and doPluginCommandFormHostToCurPlugin replies to its srcPluginId.
    private HostSdkDoCommand mHostSdkCurCommand = new HostSdkDoCommand();
    // Version of plugin 1 that actually loaded. It is set on the worker thread and set again in
    // onLoadFinish, after any fallback.
    private int mMainPluginV = 0;
    // These three fields collect the parts of one stat event, sent as commands 20010, 20011 and
    // 20012. They are reset after the report fires or when a payload cast fails.
    private Context mQHStat_context = null;
    private String mQHStat_event_id = null;
    private HashMap mQHStat_map = null;

    // Holder class: INSTANCE is created when getInstance first touches it, and JVM class
    // initialization makes that happen only once.
    static class ApkPluggingManagerObj {
        static final ApkPluggingManager INSTANCE = new ApkPluggingManager();

        private ApkPluggingManagerObj() {
        }
    }

    // Most static helpers in this class go through this instance, so they all share one set of
    // lists and one config.
    public static ApkPluggingManager getInstance() {
        return ApkPluggingManagerObj.INSTANCE;
    }

    // 去线程执行耗时操作完毕后，回调此接口
    public interface LoadPluggingCallBack {
        /**
         * Posted to the looper of the thread that called initApkPluggingManager. It runs after
         * plugin 1, the preloads and the download start have been handled.
         */
        void onLoadFinish();

        /**
         * Called on the worker thread, and only when some config was obtained. It receives the
         * config's confString before version pinning and close rules are applied.
         */
        void onLoadInitData(String jsonString);
    }

    // Plain record of one host command's routing and payload. The shared instance is overwritten
    // in place, so a holder of it sees only the latest forward.
    public class HostSdkDoCommand {
        public Integer dstPluginId = 0;
        public Integer srcPluginId = 0;
        public Integer command = 0;
        public Object paramObj = null;
    }

    // pluginItem is the item loaded on the worker thread, or null when that load and all its
    // fallbacks failed; null items are skipped on the main thread.
    public class PreLoadPlugin {
        public Integer pluginId = 0;
        public ApkPluggingItem pluginItem = null;
    }

    // Returns the live shared record rather than a copy, so later forwards change what the caller
    // holds.
    public HostSdkDoCommand getDCommand() {
        if (mHostSdkCurCommand == null) {
            return new HostSdkDoCommand();
        }
        return mHostSdkCurCommand;
    }

    // Needs isPluginCanWork and the config's payInPlugin to be exactly 1; any other value keeps
    // payment out of the plugin. isDoLoginWithPlugin follows the same rule with loginInPlugin.
    public boolean isDoPayWithPlugin() {
        if (!apkPluginIsWork()) {
            Logger.debug(TAG, " plugin is not working ,so do not use pluging pay.");
            return false;
        }
        PluginConfig conf = ApkPluggingManager.getInstance().mPluginNetConf;
        if (conf == null || conf.payInPlugin != 1) {
            Logger.debug(TAG, "云控不使用插件进行支付");
            return false;
        }
        return true;
    }

    public boolean isDoLoginWithPlugin() {
        if (!apkPluginIsWork()) {
            Logger.debug(TAG, " plugin is not working ,so do not use pluging login.");
            return false;
        }
        PluginConfig conf = ApkPluggingManager.getInstance().mPluginNetConf;
        if (conf == null || conf.loginInPlugin != 1) {
            Logger.debug(TAG, "云控不使用插件进行登录");
            return false;
        }
        return true;
    }

    // Static log shared by all callers and printed by getPluginInfomation; initApkPluggingManager
    // and uninitPlugging clear it.
    public static String mPluginInitErrInfo;
    // Example: calling with "a" and then "b" produces the header line, then "** a **" and "** b
    // **", each ending with CR LF. Empty messages are ignored and do not start the header.
    public static void setInitErrorInfo(final String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            return;
        }
        if (TextUtils.isEmpty(mPluginInitErrInfo)) {
            mPluginInitErrInfo = "******** 初始化日志 ********\r\n";
        }
        mPluginInitErrInfo += "** ";
        mPluginInitErrInfo += errMsg;
        mPluginInitErrInfo += " **\r\n";
    }

    public static String getInitErrorInfo() {
        return mPluginInitErrInfo;
    }

    public static void clearInitErrorInfo() {
        mPluginInitErrInfo = null;
    }

    // Version-pinning log written by setLoadPluginVersionFromNet. Unlike the init log, no method
    // here clears it.
    public static String mNetLoadVersionInfo;
    public static void setNetLoadPluginVersionInfo(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (TextUtils.isEmpty(mNetLoadVersionInfo)) {
            mNetLoadVersionInfo = "******** 插件升级、回滚配置日志 ********\r\n";
        }
        mNetLoadVersionInfo += "** ";
        mNetLoadVersionInfo += msg;
        mNetLoadVersionInfo += " **\r\n";
    }

    public static String getNetLoadPluginVersionInfo() {
        return mNetLoadVersionInfo;
    }

    // Applies per-plugin config flags to both the working list and the all-local list. Matching
    // entries get configInNet, signCheck and isPreLoad, and a closed item gets status 3, which
    // every loader skips. Entries left unconfigured are then closed too. Closing plugin 1 also
    // sets init error code 1 and empties the working list. initApkPluggingManager_Step calls this
    // after setLoadPluginVersionFromNet.
    private void setPluginCloseStatusFromNet() {
        if (mPluginNetConf != null
                && mPluginNetConf.plugins != null
                && mPluginNetConf.plugins.size() > 0
                && mPluginInfo != null) {
            for (int i = 0; i < mPluginNetConf.plugins.size(); i ++) {
                PluginConfig.PluginItem netConfPluginItem = (PluginConfig.PluginItem)mPluginNetConf.plugins.get(i);
                if (netConfPluginItem == null) {
                    continue;
                }

                // 首先判定是否云控关闭了主插件
                if (netConfPluginItem.moduleId == 1) {
                    if (netConfPluginItem.closed == true) {
                        mPluginInfo.mPluginInitErrCode = 1;
                        mPluginInfo.mWorkPluginList.clear();
                        setInitErrorInfo("云控主插件关闭");
                        SdkUtils.reportEvent(mContext, StatEventIds.MAIN_PLUGIN_CLOSED, null);
                    }
                }

                // 添加云控标记
                for (int j = 0; j < mPluginInfo.mWorkPluginList.size(); j ++) {
                    ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mWorkPluginList.get(j);
                    if (nameItem == null) {
                        continue;
                    }
                    if (nameItem.mPluginId != netConfPluginItem.moduleId) {
                        continue;
                    }
                    // Every working entry with this ID is updated, not only the first. The
                    // all-local loop below treats its own entries the same way.
                    nameItem.configInNet = true;
                    nameItem.signCheck = netConfPluginItem.signCheck;
                    nameItem.isPreLoad = netConfPluginItem.preload;
                    if (netConfPluginItem.closed == true) {
                        nameItem.mErrPluginStatus = 3;
                    }
                }
                for (int j = 0; j < mPluginInfo.mAllLocalPluginList.size(); j ++) {
                    ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mAllLocalPluginList.get(j);
                    if (nameItem == null) {
                        continue;
                    }
                    if (nameItem.mPluginId != netConfPluginItem.moduleId) {
                        continue;
                    }
                    nameItem.configInNet = true;
                    nameItem.signCheck = netConfPluginItem.signCheck;
                    nameItem.isPreLoad = netConfPluginItem.preload;
                    if (netConfPluginItem.closed == true) {
                        nameItem.mErrPluginStatus = 3;
                    }
                }
            }

            // 处理本地存有、云端未配置的插件
            for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i ++) {
                ApkPluggingNameItem nameItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
                if (nameItem == null) {
                    continue;
                }
                // Runs only after all config items were applied, so an entry no item flagged
                // counts as absent from the config. Example: the config lists IDs 1 and 2, so a
                // local file with ID 5 gets status 3 and is never loaded.
                if (nameItem.configInNet == false) {
                    nameItem.mErrPluginStatus = 3;
                }
            }
            for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i ++) {
                ApkPluggingNameItem nameItem = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(i);
                if (nameItem == null) {
                    continue;
                }
                if (nameItem.configInNet == false) {
                    nameItem.mErrPluginStatus = 3;
                }
            }

            // 最后判断主插件是否被关闭
            for (int j = 0; j < mPluginInfo.mAllLocalPluginList.size(); j ++) {
                // The first local entry with ID 1 decides, and the loop stops there. It catches
                // plugin 1 being absent from the config, a case the earlier closed check does not
                // cover.
                ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mAllLocalPluginList.get(j);
                if (nameItem == null) {
                    continue;
                }
                if (nameItem.mPluginId != 1) {
                    continue;
                }
                if (nameItem.mErrPluginStatus == 3) {
                    setInitErrorInfo("云控主插件关闭");
                }
                break;
            }
        } else {
            // With no usable config items, only a test build disables every entry. In other builds
            // the lists stay as they are, and isPluginCanWork still requires a non-null config.
            if (SdkUtils.isTestVersion()) {
                for (int j = 0; j < mPluginInfo.mAllLocalPluginList.size(); j ++) {
                    ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mAllLocalPluginList.get(j);
                    if (nameItem == null) {
                        continue;
                    }
                    nameItem.mErrPluginStatus = 3;
                }

                for (int j = 0; j < mPluginInfo.mWorkPluginList.size(); j ++) {
                    ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mWorkPluginList.get(j);
                    if (nameItem == null) {
                        continue;
                    }
                    nameItem.mErrPluginStatus = 3;
                }
            }
        }
    }

    // Pins versions. For each config item, a local file with the same ID and exact version is
    // copied into that ID's working entry, replacing the highest version picked by
    // findPluginInApkSavePath. Example: ID 2 has local versions 7 and 5, the working entry is at 7
    // and the config says 5, so the entry's version and path become those of version 5. A version
    // with no local file is only logged. Nothing happens without config items or local files.
    private void setLoadPluginVersionFromNet() {
        if (mPluginNetConf != null
                && mPluginNetConf.plugins != null
                && mPluginNetConf.plugins.size() > 0
                && mPluginInfo != null
                && mPluginInfo.mAllLocalPluginList != null) {
            if (mPluginInfo.mAllLocalPluginList.size() <= 0) {
                return;
            }
        } else {
            return;
        }
        for (int i = 0; i < mPluginNetConf.plugins.size(); i ++) {
            PluginConfig.PluginItem netConfPluginItem = (PluginConfig.PluginItem)mPluginNetConf.plugins.get(i);
            if (netConfPluginItem == null) {
                continue;
            }
            // Set as soon as any local file matches, even when no working entry for that ID
            // exists.
            boolean isFindLocalVersionPlugin = false;
            for (int j = 0; j < mPluginInfo.mAllLocalPluginList.size(); j ++) {
                ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mAllLocalPluginList.get(j);
                if (nameItem == null) {
                    continue;
                }
                if (nameItem.mPluginId != netConfPluginItem.moduleId) {
                    continue;
                }
                if (nameItem.mPluginVersion != netConfPluginItem.version) {
                    continue;
                }

                // 找到了云控指定的本地插件
                isFindLocalVersionPlugin = true;

                // 在工作插件中寻找它的记录信息
                boolean isSetWorkPlugin = false;
                for (int k = 0; k < mPluginInfo.mWorkPluginList.size(); k ++) {
                    ApkPluggingNameItem workPlugin = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(k);
                    if (workPlugin == null) {
                        continue;
                    }
                    if (workPlugin.mPluginId != nameItem.mPluginId) {
                        continue;
                    }
                    // 找到记录，只能更改一个版本，不能全部更改。
                    setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" + netConfPluginItem.moduleId
                            + "-NET:" + netConfPluginItem.version + "-LOCAL:" + workPlugin.mPluginVersion
                            + "- SUCC：使用云控插件工作");
                    isSetWorkPlugin = true;
                    // Only version and path change. In initApkPluggingManager_Step this runs
                    // before any plugin is loaded, so no loaded item has to be dropped.
                    workPlugin.mPluginVersion = nameItem.mPluginVersion;
                    workPlugin.mApkPath = nameItem.mApkPath;
                    break;
                }
                if (!isSetWorkPlugin) {
                    setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" + netConfPluginItem.moduleId + "-NET:" + netConfPluginItem.version + "- ERR：未能在工作队列中找到此 PID 的插件");
                }
            }

            // 没有找到云控指定的版本
            if (!isFindLocalVersionPlugin) {
                setNetLoadPluginVersionInfo("云控使用指定插件 -PID:" + netConfPluginItem.moduleId + "-NET:" + netConfPluginItem.version + "- ERR：本地无云控插件，将进行下载，并在下次启动生效云控插件");
            }
        }
    }

    // Stored for plugins to read back through host command 20078; nothing else in this class uses
    // it.
    public static void setFloatWindowPosition(final int position) {
        ApkPluggingManager.getInstance().mFloatWndPosition = position;
    }

    // True only with a config and init error code 0. onLoadFinish sets code 0 when a working entry
    // for plugin 1 survives.
    public static boolean apkPluginIsWork() {
        return ApkPluggingManager.getInstance().isPluginCanWork();
    }

    // Looks at every valid file in the save directory, including assets copied there. It ignores
    // closure status and whether plugin 1 ever loaded.
    public static boolean hasLocalMainPlugin() {
        if (ApkPluggingManager.getInstance().mPluginInfo != null) {
            if (ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList == null) {
                return false;
            }
        } else {
            return false;
        }
        boolean localHasMainPlugin = false;
        // 判断是否本地有主插件
        for (int j = 0; j < ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList.size(); j ++) {
            ApkPluggingNameItem nameItem = (ApkPluggingNameItem)ApkPluggingManager.getInstance().mPluginInfo.mAllLocalPluginList.get(j);
            if (nameItem == null) {
                continue;
            }
            if (nameItem.mPluginId == 1) {
                localHasMainPlugin = true;
                break;
            }
        }
        return localHasMainPlugin;
    }

    // Does not load anything. True means plugins can work and a non-closed working entry with this
    // ID exists.
    public boolean getPluginIsExist(final int pluginId) {
        if (!PluginPathUtil.isPluginSupported()
                || isPluginCanWork() == false
                || findNamePluginItemInWorkList(pluginId) == null) {
            return false;
        }
        return true;
    }

    // Uses the first config item for module 1. Returns false when no config exists or no item
    // names module 1.
    public static boolean isMainPluginUpgradeFromServer() {
        if (ApkPluggingManager.getInstance().mPluginNetConf != null
                && ApkPluggingManager.getInstance().mPluginNetConf.plugins != null) {
        } else {
            return false;
        }
        for (int i = 0; i < ApkPluggingManager.getInstance().mPluginNetConf.plugins.size(); i ++) {
            PluginConfig.PluginItem netConfPluginItem =(PluginConfig.PluginItem) ApkPluggingManager.getInstance().mPluginNetConf.plugins.get(i);
            if (netConfPluginItem == null) {
                continue;
            }
            if (netConfPluginItem.moduleId == 1) {
                return netConfPluginItem.upgrade;
            }
        }
        return false;
    }

    // The 5000 default applies only without a config. A config always supplies its own
    // loginLogTime; getPayLogTimeout follows the same rule.
    public static int getLoginLogTimeout() {
        if (ApkPluggingManager.getInstance().mPluginNetConf == null) {
            return 5000;
        }
        return ApkPluggingManager.getInstance().mPluginNetConf.loginLogTime;
    }

    public static int getPayLogTimeout() {
        if (ApkPluggingManager.getInstance().mPluginNetConf == null) {
            return 5000;
        }
        return ApkPluggingManager.getInstance().mPluginNetConf.payLogTime;
    }

    // Queued to plugin 1 on mHostHandler as if sent by ID 31. It returns before the plugin acts,
    // the command later runs on the main thread, and its result is dropped.
    public static void openFloatWindow(Activity activity) {
        if (activity == null) {
            return;
        }
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                1,
                31,
                50033,
                activity
        );
    }

    // Unlike the queued helpers, this runs doPluggingCommand on the calling thread and loads
    // plugin 1 on demand. That load needs the main thread unless plugin 1 is already loaded.
    public static void initTrustAllCer() {
        ApkPluggingManager.getInstance().doPluggingCommand(
                1,
                31,
                50031,
                null
        );
    }

    // Sends the config's file name (null without a config) to plugin 1 synchronously. A null reply
    // counts as false, and that includes the cases where plugins cannot work or plugin 1 fails to
    // load.
    public static boolean runInHaiMaYun() {
        boolean result = false;
        String haiMayunConfRelFilePath = ApkPluggingManager.getInstance().getHaiMaYunFileName();
        Boolean val = (Boolean) ApkPluggingManager.getInstance().doPluggingCommand(
                1,
                31,
                50009,
                haiMayunConfRelFilePath
        );
        if (val == null) {
            Logger.debug("haimayun", "取得海马云运行环境错误，运行在非海马云环境");
        } else {
            result = val.booleanValue();
            Logger.debug("haimayun", "海马云运行环境=" + result);
        }
        return result;
    }

    // Without a config nothing is sent. Otherwise the authLogin value is queued to ID 31 itself,
    // where doPluggingCommandInHostSdk forwards command 20037 to the host callback; no plugin
    // receives it.
    public static void openShiMingZhiUi() {
        PluginConfig pluginConf = ApkPluggingManager.getInstance().mPluginNetConf;
        if (pluginConf == null) {
            Logger.debug(TAG, "不判断是不是关闭的，因为后续不管是否关闭都要进行防沉迷接口请求");
            return;
        }
        Integer val = pluginConf.authLogin;
        Logger.debug(TAG, "读取认证开关的数值：" + val);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31,
                31,
                20037,
                val
        );
    }

    // Null intents are dropped; anything else is queued for plugin 1 on the main thread.
    public void doQuitAtPlugin(Intent intent) {
        if (intent == null) {
            return;
        }
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                1,
                31,
                50032,
                intent
        );
    }

    // The payload list holds the context, then the intent, then the callback only when it is
    // non-null, so the receiver sees two or three elements.
    public void doCpExcute_ErWeiMaPay(Context context, Intent intent, Object payCallBack) {
        if (context == null || intent == null) {
            return;
        }
        ArrayList dataArrayList = new ArrayList();
        dataArrayList.add(context);
        dataArrayList.add(intent);
        if (payCallBack != null) {
            dataArrayList.add(payCallBack);
        }
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                1,
                31,
                50010,
                dataArrayList
        );
    }

    // Worker-thread half of preloading. It collects working entries marked isPreLoad that are not
    // closed and are not plugin 1, then loads each with isDowork false, which stops before the
    // main-thread step. Each result is kept in PreLoadPlugin.pluginItem, and every call replaces
    // the previous list.
    private void preLoad_initPluginItemWhileSuccess() {
        mPreLoadPluginList = new ArrayList();

        // 将所有需要预加载（云控预加载）的插件找出
        if (mPluginInfo != null
                && mPluginInfo.mWorkPluginList != null
                && mPluginInfo.mWorkPluginList.size() > 0) {
            for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i ++) {
                ApkPluggingNameItem workPlugin = (ApkPluggingNameItem)mPluginInfo.mWorkPluginList.get(i);
                if (workPlugin == null
                        || workPlugin.mErrPluginStatus == 3
                        || workPlugin.mPluginId == 1
                        || !workPlugin.isPreLoad) {
                    continue;
                }
                PreLoadPlugin preLoadPlugin = new PreLoadPlugin();
                preLoadPlugin.pluginId = workPlugin.mPluginId;
                mPreLoadPluginList.add(preLoadPlugin);
            }
        }

        if (mPreLoadPluginList.size() <= 0) {
            return;
        }

        // 进行线程预加载，加载失败不管
        for (int i = 0; i < mPreLoadPluginList.size(); i ++) {
            PreLoadPlugin nameItem = (PreLoadPlugin)mPreLoadPluginList.get(i);
            ApkPluggingItem pluggingItem = initPluginItemWhileSuccess(nameItem.pluginId, false);
            nameItem.pluginItem = pluggingItem;
            Logger.info("preload", "线程中执行预加载插件：" + nameItem.pluginId + "，加载结果：" + nameItem.pluginItem);
        }
    }

    // Main-thread half of preloading. Each preloaded item gets initPluginItemInMainThread; on
    // failure the lower-version search runs with isDowork true, which can complete the main-thread
    // step itself. The stat event carries the version loaded on the worker thread, even when a
    // fallback switched versions.
    private void preLoad_loadLowerVersionPluginWhileSuccess() {
        // 在主线程中完成预加载插件的初始化
        if (mPreLoadPluginList == null || mPreLoadPluginList.size() <= 0) {
            mPreLoadPluginList = null;
            return;
        }
        for (int i = 0; i < mPreLoadPluginList.size(); i ++) {
            PreLoadPlugin nameItem = (PreLoadPlugin)mPreLoadPluginList.get(i);
            if (nameItem == null || nameItem.pluginItem == null) {
                continue;
            }
            boolean isLoadSucc = initPluginItemInMainThread(nameItem.pluginId);
            if (isLoadSucc == false) {
                if (loadLowerVersionPluginWhileSuccess(nameItem.pluginId, true) != null) {
                    isLoadSucc = true;
                }
            }

            HashMap qhStatMap = new HashMap();
            qhStatMap.put("plugin_id", "" + nameItem.pluginId);
            qhStatMap.put("plugin_version", "" + nameItem.pluginItem.getPluggingVersion());

            if (isLoadSucc) {
                ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init_succ", qhStatMap);
            } else {
                ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init_failed", qhStatMap);
            }

            Logger.info("preload", "== 主线程中执行预加载插件：" + nameItem.pluginId + "，加载结果：" + isLoadSucc);
        }
    }

    // Reports the result first, then stores it as signResult on the all-local entry with the same
    // ID and version, which getPluginInfomation prints. The working entry is not updated. It also
    // runs on the background thread started by checkSignWhenLoadEnd.
    private void setCheckSignResult(ApkPluggingNameItem nameItem, final int netConfSignCheck, final int checkSignResult) {
        QHStatCheckSignReport(nameItem, checkSignResult);
        // 记录签名验证结果到插件信息中
        if (nameItem == null) {
            return;
        }
        if (mPluginInfo != null && mPluginInfo.mAllLocalPluginList != null) {
            if (mPluginInfo.mAllLocalPluginList.size() <= 0) {
                return;
            }
        } else {
            return;
        }
        for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i ++) {
            ApkPluggingNameItem localPluginItem = (ApkPluggingNameItem)mPluginInfo.mAllLocalPluginList.get(i);
            if (localPluginItem == null) {
                continue;
            }
            if (localPluginItem.mPluginId == nameItem.mPluginId
                    && localPluginItem.mPluginVersion == nameItem.mPluginVersion) {
                localPluginItem.signResult = checkSignResult;
                break;
            }
        }
    }

    // Result 1 logs as success and 3 as a system-level failure that still allows use; any other
    // value logs as failure. An empty LoadedOrNo suppresses logging.
    private void printSignCheckResult(ApkPluggingNameItem nameItem, final int checkSignResult, final String LoadedOrNo) {
        if (nameItem == null) {
            return;
        }
        if (TextUtils.isEmpty(LoadedOrNo)) {
            return;
        }
        if (1 == checkSignResult) {
            Logger.info(TAG, "pluginid=" + nameItem.mPluginId + ", pluginversion=" + nameItem.mPluginVersion + ", " + LoadedOrNo + "插件签名验证成功");
        } else if (3 == checkSignResult){
            Logger.error(TAG, "pluginid=" + nameItem.mPluginId + ", pluginversion=" + nameItem.mPluginVersion + ", " + LoadedOrNo + "插件签名验证失败-系统不支持-可继续使用");
        } else {
            Logger.error(TAG, "pluginid=" + nameItem.mPluginId + ", pluginversion=" + nameItem.mPluginVersion + ", " + LoadedOrNo + "插件签名验证失败");
        }
    }

    // signCheck 0 always reports the no-check event, whatever the result. Otherwise results 1 and
    // 3 map to the success and system-error events, and any other value maps to the error event.
    private void QHStatCheckSignReport(ApkPluggingNameItem nameItem, final int checkSignResult) {
        if (nameItem == null) {
            return;
        }
        HashMap hashMap = new HashMap();
        hashMap.put("pluginid", String.valueOf(nameItem.mPluginId));
        hashMap.put("pluginversion", String.valueOf(nameItem.mPluginVersion));
        hashMap.put("signcheck", String.valueOf(nameItem.signCheck));
        if (0 == nameItem.signCheck) {
            ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_new_plugin_signCheck", hashMap);
        } else if (1 == checkSignResult) {
            ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_new_plugin_signCheck_success", hashMap);
        } else if (3 == checkSignResult) {
            ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_new_plugin_signCheck_sys_error", hashMap);
        } else {
            ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_new_plugin_signCheck_error", hashMap);
        }
    }

    // Only entries configured with signCheck 2 are checked here, on a new thread, after the plugin
    // is already initialized. The result is stored and logged, but the loaded plugin is left
    // running whatever the result.
    private void checkSignWhenLoadEnd(ApkPluggingItem pluginItem) {
        if (pluginItem == null) {
            return;
        }
        ApkPluggingNameItem nameItem = findNamePluginItemInWorkList(pluginItem.getPluggingId());
        if (nameItem == null) {
            Logger.info(TAG, "pluginid=" + pluginItem.getPluggingId() + ", pluginversion=" + pluginItem.getPluggingVersion() + ", 没能找到此插件进行签名验证");
            return;
        }

        // 进行加载后验证
        if (nameItem.signCheck != 2) {
            Logger.info(TAG, "pluginid=" + nameItem.mPluginId + ", pluginversion=" + nameItem.mPluginVersion + ", 此插件不需要加载后验证");
            return;
        }

        Logger.info(TAG, "pluginid=" + nameItem.mPluginId + ", pluginversion=" + nameItem.mPluginVersion + ", 开始验证：加载后验证插件签名");
        final ApkPluggingNameItem finalNameItem = nameItem;
        Thread checkSignThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int checkSignResult = PluginSignChecker.checkSign(mContext, finalNameItem.mApkPath);
                setCheckSignResult(finalNameItem, finalNameItem.signCheck, checkSignResult);
                printSignCheckResult(finalNameItem, checkSignResult, "加载后");
            }
        });
        checkSignThread.start();
    }

    // First tries the version in the working entry, then walks down through lower local versions.
    // When the walk runs out of candidates, the ID has been removed from the working list and null
    // is returned.
    private ApkPluggingItem initPluginItemWhileSuccess(final int pluginId, final boolean isDowork) {
        ApkPluggingItem pluggingItem = initPluginItem(pluginId, isDowork);
        if (pluggingItem == null) {
            pluggingItem = loadLowerVersionPluginWhileSuccess(pluginId, isDowork);
        }
        return pluggingItem;
    }

    // Each pass marks the version now in the working entry as failed (status 1) in the all-local
    // list, skips failed or closed files, and retries initPluginItem with the highest remaining
    // version. Example: ID 2 has versions 5, 4 and 3 with 5 working; pass one marks 5 and tries 4,
    // and if 4 fails, pass two marks 4 and tries 3. Each attempted version is marked before the
    // next pick, so the loop ends on a success or an empty candidate set.
    private ApkPluggingItem loadLowerVersionPluginWhileSuccess(final int pluginId, final boolean isDowork) {
        Logger.info(TAG, "加载最高版本插件失败，开始加载低版本插件进行工作：" + pluginId);
        if (pluginId <= 0) {
            return null;
        } else if (pluginId > 31) {
            return null;
        }
        ApkPluggingNameItem nameItem = findNamePluginItemInWorkList(pluginId);
        if (nameItem == null) {
            Logger.info(TAG, "加载最高版本插件失败，未能找到此Id的任何插件：" + pluginId);
            setInitErrorInfo("无可运行插件(ID:" + pluginId + ")");
            return null;
        }

        ApkPluggingItem apkPluggingItem;
        while (true) {
            ApkPluggingBaseItem.clearDexLoader(pluginId);
            ApkPluggingNameItem lowVersionPlugin = null;
            for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i++) {
                ApkPluggingNameItem localPluginItem = (ApkPluggingNameItem) mPluginInfo.mAllLocalPluginList.get(i);
                if (localPluginItem == null) {
                    continue;
                }
                if (localPluginItem.mPluginId != nameItem.mPluginId) {
                    continue;
                }
                if (localPluginItem.mErrPluginStatus == 3 || localPluginItem.mErrPluginStatus == 1) {
                    continue;
                }
                // This version is the one that just failed in the working entry, so marking it
                // excludes it from this and every later search.
                if (localPluginItem.mPluginVersion == nameItem.mPluginVersion) {
                    localPluginItem.mErrPluginStatus = 1;
                    continue;
                }
                if (lowVersionPlugin == null) {
                    lowVersionPlugin = localPluginItem;
                }
                if (localPluginItem.mPluginVersion > lowVersionPlugin.mPluginVersion) {
                    lowVersionPlugin = localPluginItem;
                }
            }
            if (lowVersionPlugin == null) {
                Logger.info(TAG, "加载最高版本插件失败，再没有比这个版本插件更低的插件了（或者云控关闭了插件）：" + nameItem.mPluginVersion);
                if (mPluginInfo.mWorkPluginList != null) {
                    for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++) {
                        ApkPluggingNameItem workItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
                        if (workItem == null) {
                            continue;
                        }
                        if (workItem.mPluginId == pluginId) {
                            // With the entry gone, findNamePluginItemInWorkList returns null for
                            // this ID. For ID 1 that makes onLoadFinish set error code 3 and shut
                            // the plugin system down.
                            mPluginInfo.mWorkPluginList.remove(i);
                            break;
                        }
                    }
                }
                return null;
            }
            nameItem.mPluginVersion = lowVersionPlugin.mPluginVersion;
            nameItem.mApkPath = lowVersionPlugin.mApkPath;
            // Clearing the cached item makes initPluginItem build a new one instead of returning
            // the failed instance.
            nameItem.mPluginItem = null;
            Logger.info(TAG, "加载最高版本插件失败，发现低版本插件：" + nameItem.mPluginVersion + ", " + nameItem.mApkPath);
            apkPluggingItem = initPluginItem(pluginId, isDowork);
            Logger.info(TAG, "加载最高版本插件失败，加载低版本插件：" + pluginId + ", " + nameItem.mPluginVersion + (apkPluggingItem != null ? " 成功" : " 失败"));
            if (apkPluggingItem != null) {
                break;
            }
        }
        return apkPluggingItem;
    }

    // Builds and initializes the item for the first non-closed working entry of this ID, or
    // returns an item already built for it. IDs outside 1 to 31, an empty working list or a null
    // context give null. With isDowork false the main-thread step is left to a later
    // initPluginItemInMainThread call.
    private ApkPluggingItem initPluginItem(final int pluginId, final boolean isDowork) {
        if (mPluginInfo.mWorkPluginList == null || mPluginInfo.mWorkPluginList.size() <= 0) {
            return null;
        }
        if (mContext == null) {
            return null;
        }
        if (pluginId <= 0) {
            return null;
        } else if (pluginId > 31) {
            return null;
        }
        ApkPluggingNameItem nameItem = null;
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++) {
            ApkPluggingNameItem workItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
            if (workItem == null) {
                continue;
            }
            if (workItem.mPluginId != pluginId) {
                continue;
            }
            if (workItem.mErrPluginStatus == 3) {
                continue;
            }
            if (workItem.mPluginItem != null) {
                return workItem.mPluginItem;
            }
            nameItem = workItem;
            break;
        }
        if (nameItem == null) {
            setInitErrorInfo("无可运行插件(ID:" + pluginId + ")");
            return null;
        }

        // An init-attempt stat event is queued for every fresh build, including each fallback
        // retry.
        HashMap eMap = new HashMap();
        eMap.put("plugin_id", "" + nameItem.mPluginId);
        eMap.put("plugin_version", "" + nameItem.mPluginVersion);
        ApkPluggingManager.getInstance().eventToHostQHStat(mContext, "360sdk_plugin_item_init", eMap);


        // 如果需要验证：验证签名
        if (nameItem.signCheck == 1) {
            // The before-load check runs synchronously. Any result other than 1 or 3 rejects this
            // version, letting the caller fall back to a lower one; signCheck 2 is handled after
            // load by checkSignWhenLoadEnd.
            int checkSignResult = PluginSignChecker.checkSign(mContext, nameItem.mApkPath);
            setCheckSignResult(nameItem, nameItem.signCheck, checkSignResult);
            printSignCheckResult(nameItem, checkSignResult, "加载前");
            if (1 != checkSignResult && 3 != checkSignResult) {
                return null;
            }
        } else if (nameItem.signCheck == 0) {
            Logger.error(TAG, "pluginid=" + nameItem.mPluginId + ", pluginversion=" + nameItem.mPluginVersion + ", 不验证签名");
            // Passes result 1, but QHStatCheckSignReport picks the no-check event for signCheck 0
            // regardless of the result.
            QHStatCheckSignReport(nameItem, 1);
        }

        ApkPluggingItem apkPluggingItem = new ApkPluggingItem();
        apkPluggingItem.setPluggingBaseInfo(nameItem.mPluginId, nameItem.mPluginVersion, nameItem.mApkPath);
        // The item receives the context, mHostHandler and this manager. A result other than 0
        // counts as failure and nothing is cached.
        Integer initResult = apkPluggingItem.initApkPluggingItem(
                mContext,
                null,
                mHostHandler,
                this
        );
        if (initResult.intValue() != 0) {
            return null;
        }
        // Cached before the main-thread step because initPluginItemInMainThread finds the item
        // through findWorkPluginItemInWorkList, which only sees entries whose mPluginItem is set.
        // A failure clears it again.
        nameItem.mPluginItem = apkPluggingItem;
        if (isDowork && !initPluginItemInMainThread(pluginId)) {
            nameItem.mPluginItem = null;
            return null;
        }

        return apkPluggingItem;
    }

    // Must run on the main looper. After the item's own init, the matching all-local entry is
    // marked status 2. The plugin must then report, through commands 16 and 17, the version and ID
    // parsed from its file name; a null or different answer clears the item and its dex loader.
    // Command 7 is then sent with its result ignored, and an after-load sign check may start.
    private boolean initPluginItemInMainThread(final int pluginId) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger.error(TAG, "必须在主线程初始化插件");
            return false;
        }
        ApkPluggingItem apkPluggingItem = findWorkPluginItemInWorkList(pluginId);
        if (apkPluggingItem == null) {
            return false;
        }
        if (apkPluggingItem.doInitApkPluggingInApk() == false) {
            return false;
        }

        // Init ok
        for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i ++) {
            ApkPluggingNameItem nitem = (ApkPluggingNameItem)mPluginInfo.mAllLocalPluginList.get(i);
            if (nitem == null
                    || nitem.mPluginId != apkPluggingItem.getPluggingId()
                    || nitem.mPluginVersion != apkPluggingItem.getPluggingVersion()) {
                continue;
            }
            nitem.mErrPluginStatus = 2;
            break;
        }

        // 验证版本号
        Integer sdkVerAtSdk = (Integer) apkPluggingItem.doPluggingCommandInItem(
                apkPluggingItem.getPluggingId(),
                31,
                16,
                null
        );
        if (sdkVerAtSdk == null || sdkVerAtSdk != apkPluggingItem.getPluggingVersion()) {
            apkPluggingItem.clearObj();
            ApkPluggingItem.clearDexLoader(pluginId);
            return false;
        }

        // 验证插件ID号
        Integer sdkIdAtSdk = (Integer) apkPluggingItem.doPluggingCommandInItem(
                apkPluggingItem.getPluggingId(),
                31,
                17,
                null
        );
        if (sdkIdAtSdk == null || sdkIdAtSdk != apkPluggingItem.getPluggingId()) {
            apkPluggingItem.clearObj();
            ApkPluggingItem.clearDexLoader(pluginId);
            return false;
        }

        apkPluggingItem.doPluggingCommandInItem(
                apkPluggingItem.getPluggingId(),
                31,
                7,
                null
        );
        checkSignWhenLoadEnd(apkPluggingItem);
        return true;
    }

    // Matches on the loaded item's own ID, and skips entries that have no loaded item or have
    // status 3.
    private ApkPluggingItem findWorkPluginItemInWorkList(final int pluginId) {
        if (mPluginInfo.mWorkPluginList == null) {
            return null;
        }
        if (mPluginInfo.mWorkPluginList.size() <= 0) {
            return null;
        }
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i ++) {
            ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mWorkPluginList.get(i);
            if (nameItem == null) {
                continue;
            }
            if (nameItem.mPluginItem == null) {
                continue;
            }
            if (nameItem.mErrPluginStatus == 3) {
                continue;
            }
            if (nameItem.mPluginItem.getPluggingId() != pluginId) {
                continue;
            }
            return nameItem.mPluginItem;
        }
        return null;
    }

    public String getHaiMaYunFileName() {
        if (mPluginNetConf == null) {
            return null;
        }
        return mPluginNetConf.haimaCloud;
    }

    // Same value that plugins receive for command 20074 and that is passed to onLoadInitData.
    public String getInitJsonString() {
        if (mPluginNetConf == null) {
            return null;
        }
        return mPluginNetConf.confString;
    }

    // Loads the plugin with its main-thread step before creating the proxy. Returns null when
    // plugins cannot work or every version fails. getServiceProxy works the same way.
    public ApkPluggingActivityProxy getActivityProxy(final int pluginId) {
        if (!isPluginCanWork()) {
            return null;
        }
        ApkPluggingItem apkPluggingItem = initPluginItemWhileSuccess(pluginId, true);
        if (apkPluggingItem == null) {
            return null;
        }
        return apkPluggingItem.createActivityProxy();
    }

    public ApkPluggingServiceProxy getServiceProxy(final int pluginId) {
        if (!isPluginCanWork()) {
            return null;
        }
        ApkPluggingItem apkPluggingItem = initPluginItemWhileSuccess(pluginId, true);
        if (apkPluggingItem == null) {
            return null;
        }
        return apkPluggingItem.createServiceProxy();
    }

    // Bound to the main looper, so every queued command runs on the main thread, where plugin
    // loading is allowed. A message carries the command in what, the receiver in arg1 and the
    // sender in arg2. An ID outside 1 to 31 drops the message silently, and any reply is
    // discarded.
    private Handler mHostHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // arg1 为接收插件ID，arg2 为发送插件ID
            if (msg.arg1 > 0 && msg.arg1 <= 31 && msg.arg2 > 0 && msg.arg2 <= 31) {
                doPluggingCommand(msg.arg1, msg.arg2, msg.what, msg.obj);
            }
            super.handleMessage(msg);
        }
    };

    // Fire-and-forget: the command runs later on the main thread and its return value is lost.
    public void sendCommandToHostHandler(Integer recvPluginID, Integer sendPluginID, Integer cmdID, Object cmdObj) {
        if (mHostHandler == null) {
            return;
        }
        Message message = mHostHandler.obtainMessage(cmdID, recvPluginID, sendPluginID, cmdObj);
        mHostHandler.sendMessage(message);
    }

    // synchronized: the three commands of one event stand together in the handler's queue
    public synchronized void eventToHostQHStat(Context context, String eventID, HashMap map) {
        // The receiver reports only when the map arrives, using the context and event ID stored by
        // the two earlier messages. Example: an event with three parts yields exactly one report.
        sendCommandToHostHandler(31, 31, 20010, context);
        sendCommandToHostHandler(31, 31, 20011, eventID);
        sendCommandToHostHandler(31, 31, 20012, map);
    }

    // CallBack by host sdk
    private Object doPluggingCommandInHostSdk(
            final Integer dstPluginId,
            final Integer srcPluginId,
            final Integer command,
            final Object paramObj) {
        // Handles commands for ID 31 in a fixed order. Stat parts and push events come first. Then
        // a fixed set is forwarded to the host callback even while plugins cannot work. After the
        // isPluginCanWork gate come the local answers, and finally anything else is forwarded with
        // the request recorded in mHostSdkCurCommand.
        if (dstPluginId != 31) {
            return null;
        }
        // 处理主SDK的命令请求
        Logger.info(TAG, "doPluggingCommandInHostSdk dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId + ", command=" + command);
        try {
            // 打点
            if (command == 20010
                    || command == 20011
                    || command == 20012) {
                // 20010 and 20011 only store their part and return; the report fires on 20012 and
                // then all three fields are reset.
                if (command == 20010) {
                    mQHStat_context = (Context)paramObj;
                    return null;
                } else if (command == 20011) {
                    mQHStat_event_id = (String) paramObj;
                    return null;
                } else {
                    mQHStat_map = (HashMap)paramObj;
                }
                // 收到 context、事件ID、参数三条命令后，进行统一打点
                SdkUtils.reportEvent(mQHStat_context, mQHStat_event_id, mQHStat_map);
                mQHStat_context = null;
                mQHStat_event_id = null;
                mQHStat_map = null;
                return null;
            }
        } catch (Exception ex) {
            // A failed cast drops any partly collected event, so the next triple starts from empty
            // fields.
            mQHStat_context = null;
            mQHStat_event_id = null;
            mQHStat_map = null;
            Logger.warn("dadian", "QHStat.onEvent 打点异常 : " + ex.toString());
            return null;
        }

        try {
            // The payload must be a list of at least three items: a Context, a non-empty event
            // name and a Long value, with an optional HashMap fourth. A null list, a shorter list,
            // a null context or an empty name reports nothing, and a missing map becomes an empty
            // one.
            if (command == 20036) {
                ArrayList<Object> array = (ArrayList<Object>)paramObj;
                if (array != null) {
                    if (array.size() < 3) {
                        return null;
                    }
                    Context context = (Context) array.get(0);
                    if (context == null) {
                        return null;
                    }
                    String eventName = (String) array.get(1);
                    if (TextUtils.isEmpty(eventName)) {
                        return null;
                    }
                    Long eventValue = (Long) array.get(2);
                    HashMap hashMap  = null;
                    if (array.size() > 3) {
                        hashMap = (HashMap)array.get(3);
                    }
                    if (hashMap == null) {
                        hashMap = new HashMap();
                    }
                    EventReporter.onPushEvent(context, eventName, eventValue.intValue(), hashMap);
                    Logger.info("dadian", "QHStat.onPushEvent 打点成功 : " + eventName);
                }
                return null;
            }
        } catch (Exception ex) {
            Logger.warn("dadian", "QHStat.onPushEvent 打点异常 : " + ex.toString());
            Logger.error("dadian", ex);
            return null;
        }

        try {
            // 处理由母体传下来的回调接口
            if (mHostPcb != null) {
                // These commands reach the host callback before the isPluginCanWork check, so
                // account getters and cookie, QID, token and name setters work even when plugins
                // are off. They do not update mHostSdkCurCommand.
                if (command == 20003
                        || command == 20004
                        || command == 20017
                        || command == 20018
                        || command == 20019
                        || command == 20022
                        || command == 20023
                        || command == 20026
                        || command == 20027
                        || command == 20037
                        || command == 20061
                        || command == 20062
                        || command == 20063
                        || command == 20066
                        || command == 20080
                        || command == 20079
                        || command == 20081
                        || command == 20064
                        ) {
                    return mHostPcb.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
                }
            }
        } catch (Exception ex) {
            // Exceptions thrown by the host callback are swallowed, and the caller gets null.
            return null;
        }

        // Every command below needs a config and init error code 0; otherwise the caller gets
        // null.
        if (!isPluginCanWork()) {
            return null;
        }

        try {
            // 开始处理主SDK的命令请求
            if (command == 20000 && paramObj != null) {
                // Booleans become 1 or 0 for the plugin. A 20000 without a Bundle matches no
                // branch and falls through to the host callback.
                return openHostProxyActivity(mContext, (Bundle) paramObj) ? 1 : 0;
            } else if (command == 20001) {
                return openCommonApkProxyService(mContext) ? 1 : 0;
            } else if (command == 20009) {
                return null;
            } else if (command == 20074) {
                if (mPluginNetConf == null) {
                    return null;
                }
                return mPluginNetConf.confString;
            } else if (command == 20013) {
                // A null ID answers false. Otherwise getPluginIsExist answers without loading the
                // plugin, and a non-Integer payload ends in the catch and returns null.
                Boolean result = false;
                if (paramObj == null) {
                    return result;
                }
                return getPluginIsExist((Integer) paramObj);
            } else if (command == 20045) {
                return SDKVersion.SDK_NEW_VERSION_NAME;
            } else if (command == 20046) {
                return SDKVersion.SDK_NEW_VERSION_CODE;
            } else if (command == 20044) {
                // 取得母体的调试版本配置
                ArrayList dataArrayList = new ArrayList();
                // Wrapped in a one-item list, unlike 20050, which returns the Boolean directly.
                Boolean value = SdkEnv.isDebugMode();
                dataArrayList.add(value);
                Logger.debug("CheckSdkManager","母体的DebugMode："+value);
                return dataArrayList;
            } else if (command == 20050) {
                Boolean result = SdkEnv.isStandaloneMode();
                Logger.debug("CheckSdkManager","母体的单机SDKMode："+result);
                return result;
            } else if (command == 20078) {
                return mFloatWndPosition;
            } else {
                // 处理由母体传下来的回调接口
                if (mHostPcb != null) {
                    // Recorded before forwarding; getDCommand and
                    // doPluginCommandFormHostToCurPlugin read this record later.
                    mHostSdkCurCommand.dstPluginId = dstPluginId;
                    mHostSdkCurCommand.srcPluginId = srcPluginId;
                    mHostSdkCurCommand.command = command;
                    mHostSdkCurCommand.paramObj = paramObj;
                    return mHostPcb.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
                }
            }
        } catch (Exception ex) {
            // Any exception here, including a payload cast failure, leaves the caller with null.
            Logger.warn(TAG, ex.toString());
        }
        return null;
    }

    // 插件调用主SDK发来命令
    @Override
    public Object doPluggingCommand(
            final Integer dstPluginId,
            final Integer srcPluginId,
            final Integer command,
            final Object paramObj) {
        // ID 31 reaches the host handler even when plugins cannot work. Any other ID requires
        // isPluginCanWork and a successful load of the target, which may fall back to a lower
        // version on first use.
        if (dstPluginId == 31) {
            return doPluggingCommandInHostSdk(dstPluginId, srcPluginId, command, paramObj);
        }
        if (!isPluginCanWork()) {
            return null;
        }

        // 处理插件发来的请求
        Logger.info(TAG, "doPluggingCommand dstPluginId=" + dstPluginId + ", srcPluginId=" + srcPluginId + ", command=" + command);
        // For a plugin not yet loaded, this call must come from the main thread. Elsewhere each
        // version fails the main-thread step, gets marked failed, and the ID ends up removed from
        // the working list.
        ApkPluggingItem pluginItem = initPluginItemWhileSuccess(dstPluginId, true);
        if (pluginItem == null) {
            Logger.error(TAG, "获取插件:" + dstPluginId + "失败");
            return null;
        }
        return pluginItem.doPluggingCommandInItem(dstPluginId, srcPluginId, command, paramObj);
    }

    // Goes to the sender of the last forwarded host command, with 31 as sender. Before any forward
    // the record holds 0, which the loader rejects, so the call returns null.
    public Object doPluginCommandFormHostToCurPlugin(Integer command, Object paramObj) {
        return doPluggingCommand(mHostSdkCurCommand.srcPluginId, 31, command, paramObj);
    }

    // Copies each bundled plugin into the save directory under its own file name, skipping names
    // already present, so an existing file is never overwritten. This runs before
    // findPluginInApkSavePath so the copies join the local and working lists. The copy uses a 4 KB
    // buffer and deletes the partial file when it fails.
    private void copyAssetPluginToApkSavePath() {
        if (mPluginInfo.mAssetPluginList == null
                || mPluginInfo.mAssetPluginList.size() <= 0) {
            return;
        }
        if (mContext == null) {
            return;
        }
        AssetManager assetManager = mContext.getAssets();
        String apkSavePath = PluginPathUtil.getApkSavePath(mContext);
        if (apkSavePath != null && apkSavePath.length() > 0) {
        } else {
            return;
        }
        if (assetManager != null) {
        } else {
            return;
        }
        for (int i = 0; i < mPluginInfo.mAssetPluginList.size(); i ++) {
            ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mAssetPluginList.get(i);
            if (nameItem == null) {
                continue;
            }
            String apkFileName = "";
            if (!TextUtils.isEmpty(nameItem.mApkPath)) {
                File tmpFile = new File(nameItem.mApkPath);
                apkFileName = tmpFile.getName();
            }
            // Joined without adding a separator, the same way splitNameToPluginName builds
            // mApkPath from the save path.
            String apkSavePathFileName = apkSavePath + apkFileName;
            File apkFile = null;
            InputStream inputStream = null;
            try {
                apkFile = new File(apkSavePathFileName);
                if (apkFile.exists()) {
                    continue;
                }
                inputStream = assetManager.open(nameItem.mApkPath);
                if (inputStream == null) {
                    continue;
                }
            } catch (Exception ex) {
                continue;
            }
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024 * 4];
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1) {
                        fileOutputStream.flush();
                        break;
                    }
                    fileOutputStream.write(buffer, 0, count);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                try {
                    apkFile.delete();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Accepts names of the form <prefix>_ID_version.zip, where <prefix> is the fixed string below,
    // matched case-insensitively. The name needs exactly one dot, a zip extension in any case,
    // three underscore parts, an ID from 1 to 31 and a version above 0. Example: <prefix>_2_15.zip
    // under dir/ gives ID 2, version 15, path dir/<prefix>_2_15.zip. A dotted version fails the
    // one-dot rule, and non-numeric parts throw and give null.
    private ApkPluggingNameItem splitNameToPluginName(
            final String filePath,
            final String fileName) {
        if (fileName == null
                || fileName.length() <= 10) {
            return null;
        }
        try {

            String[] parts = fileName.split("\\.");
            if (parts == null || parts.length != 2) {
                return null;
            }
            String extension = parts[1];
            if (extension == null || extension.length() <= 0) {
                return null;
            } else if (extension.compareToIgnoreCase("zip") != 0) {
                return null;
            }
            String baseName = parts[0];
            if (baseName == null || baseName.length() <= 0) {
                return null;
            }

            parts = baseName.split("_");
            if (parts == null || parts.length != 3) {
                return null;
            }

            String prefix = parts[0];
            String pluginId = parts[1];
            String pluginVersion = parts[2];

            if (prefix == null
                    || prefix.length() <= 0
                    || pluginId == null
                    || pluginId.length() <= 0
                    || pluginVersion == null
                    || pluginVersion.length() <= 0) {
                return null;
            }
            if (prefix.equalsIgnoreCase("360sdk") == false) {
                return null;
            }
            int pId = Integer.valueOf(pluginId);
            int pVersion = Integer.valueOf(pluginVersion);
            if (pId <= 0 || pId > 31) {
                return null;
            }
            if (pVersion <= 0) {
                return null;
            }

            ApkPluggingNameItem nameItem = new ApkPluggingNameItem();
            nameItem.mPluginId = pId;
            nameItem.mPluginVersion = pVersion;
            nameItem.mApkPath = filePath + fileName;
            return nameItem;
        } catch (Exception ex) {
            // 文件名不符合插件命名规则时忽略
        }
        return null;
    }

    // Records valid bundled plugins with paths relative to the assets root. A missing plugin 1,
    // including when listing throws, shows a tip and reports an event; other IDs are optional.
    private void findPluginInAsset() {
        boolean hasMain = false;
        String[] files = null;

        // 在 Asset 中找出插件进行记录
        try {
            AssetManager assetManager = mContext.getAssets();
            if (assetManager == null) {
                return;
            }
            files = assetManager.list("360plugin");
            if (files == null) {
                return;
            }
            if (files.length <= 0) {
                return;
            }
            for (int i = 0; i < files.length; i ++) {
                String fileName = files[i];
                ApkPluggingNameItem nameItem = splitNameToPluginName("360plugin" + File.separator , fileName);
                if (nameItem == null) {
                    continue;
                }
                mPluginInfo.mAssetPluginList.add(nameItem);
                if (nameItem.mPluginId == 1) {
                    hasMain = true;
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        }

        if (!hasMain) {
            SdkEnv.showTip("360SDK提醒您：assets 目录下缺少：360plugin/360sdk_1_xxx.zip 文件，请从 Demo 中的 assets 拷贝。");
            SdkUtils.reportEvent(mContext, StatEventIds.ASSET_MAIN_PLUGIN_MISSING, null);
        }
    }

    // Every valid file goes into mAllLocalPluginList, and the working list gets a separate copy
    // per ID holding the highest version seen. Example: files for ID 2 at versions 3 and 5, in
    // either order, give two local entries and one working entry at 5. Because the objects are
    // separate, version switches and load state on working entries leave the local records
    // untouched.
    private void findPluginInApkSavePath() {
        try {
            String apkSavePath = PluginPathUtil.getApkSavePath(mContext);
            if (apkSavePath == null || apkSavePath.length() <= 0) {
                return;
            }
            File tmpFile = new File(apkSavePath);
            File[] files = tmpFile.listFiles();
            if (files == null || files.length <= 0) {
                Logger.info(TAG, "插件保存目录【" + apkSavePath + "】下没有插件文件");
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i] == null || files[i].isDirectory()) {
                    continue;
                }
                // 解析 files[i].getName()
                ApkPluggingNameItem nameItem = splitNameToPluginName(apkSavePath, files[i].getName());
                if (nameItem == null) {
                    continue;
                }

                mPluginInfo.mAllLocalPluginList.add(nameItem);

                // 在后纳入运行队列
                boolean isINSet = false;
                ApkPluggingNameItem newItem = new ApkPluggingNameItem();
                newItem.mPluginId = nameItem.mPluginId;
                newItem.mPluginVersion = nameItem.mPluginVersion;
                newItem.mApkPath = nameItem.mApkPath;
                for (int j = 0; j < mPluginInfo.mWorkPluginList.size(); j++) {
                    ApkPluggingNameItem orgPluginNameItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(j);
                    if (orgPluginNameItem == null) {
                        continue;
                    }
                    if (orgPluginNameItem.mPluginId != newItem.mPluginId) {
                        continue;
                    }
                    if (orgPluginNameItem.mPluginVersion < newItem.mPluginVersion) {
                        // 使用新的
                        orgPluginNameItem.mPluginId = newItem.mPluginId;
                        orgPluginNameItem.mPluginVersion = newItem.mPluginVersion;
                        orgPluginNameItem.mApkPath = newItem.mApkPath;
                    }
                    isINSet = true;
                    break;
                }
                if (!isINSet) {
                    mPluginInfo.mWorkPluginList.add(newItem);
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        }
    }

    // Passes every config item to PluginDownloader in list order on the calling thread;
    // downloadPluginApk runs this on a new thread.
    private void downloadPluginApk_Step() {
        PluginConfig pluginConf = mPluginNetConf;
        if (pluginConf == null
                || pluginConf.plugins == null
                || pluginConf.plugins.size() <= 0) {
            return;
        }
        for (int i = 0; i < pluginConf.plugins.size(); i ++) {
            PluginConfig.PluginItem nitem = (PluginConfig.PluginItem) pluginConf.plugins.get(i);
            PluginDownloader.downloadPlugin(mContext, nitem);
        }
    }

    private void downloadPluginApk() {
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                downloadPluginApk_Step();
            }
        });
        downloadThread.start();
    }

    // Returns the live working entry, so callers that change its version or path change the
    // working set. Closed entries are skipped, so a closed ID reads as absent.
    private ApkPluggingNameItem findNamePluginItemInWorkList(final int pluginId) {
        if (mPluginInfo.mWorkPluginList == null) {
            return null;
        }
        if (mPluginInfo.mWorkPluginList.size() <= 0) {
            return null;
        }
        ApkPluggingNameItem nameItem = null;
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i++) {
            nameItem = (ApkPluggingNameItem) mPluginInfo.mWorkPluginList.get(i);
            if (nameItem == null) {
                continue;
            }
            if (nameItem.mPluginId != pluginId) {
                continue;
            }
            if (nameItem.mErrPluginStatus == 3) {
                continue;
            }
            return nameItem;
        }
        return null;
    }

    // Worker-thread part of init, in a fixed order. It clears the lists, scans assets, copies them
    // out and scans the save directory. It then fetches the config with the local list, falling
    // back to a stored one. Version pinning precedes close rules, and plugin 1 is loaded without
    // its main-thread step only while the error code is still -1. Preloading starts only if that
    // load succeeded.
    private void initApkPluggingManager_Step() {
        mPluginInfo.clearPluginList();
        findPluginInAsset();
        copyAssetPluginToApkSavePath();
        findPluginInApkSavePath();
        mPluginNetConf = PluginDownloader.initPluginConfig(
                mContext,
                mPluginInfo.mAllLocalPluginList
        );
        if (mPluginNetConf == null) {
            Logger.info(TAG, "网络请求返回的数据有问题，可能是服务器挂了，也可能是手机网络有问题，从本地加载配置数据");
            mPluginNetConf = PluginConfig.loadLocalConfig(mContext);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("conf_str", this.mPluginNetConf.confString);
            SdkUtils.reportEvent(mContext, StatEventIds.PLUGIN_CONF_LOADED, map);
        }
        // Without any config init stops here. onLoadFinish still runs, but isPluginCanWork stays
        // false because mPluginNetConf is null.
        if (mPluginNetConf == null) {
            SdkUtils.reportEvent(mContext, StatEventIds.PLUGIN_CONF_NOT_FOUND, null);
            setInitErrorInfo("未获取配置信息");
            Logger.info(TAG, "未获取配置信息");
            return;
        }
        // Runs on this worker thread, so the init callback's onLoadInitData is not called on the
        // caller's thread.
        if (mInitApkThreadEnd != null) {
            mInitApkThreadEnd.onLoadInitData(getInitJsonString());
        }
        setLoadPluginVersionFromNet();

        // 更新每一个插件的属性
        setPluginCloseStatusFromNet();

        // 加载主插件
        ApkPluggingItem pluginItem = null;
        if (mPluginInfo.mPluginInitErrCode == -1) {
            pluginItem = initPluginItemWhileSuccess(1, false);
            if (pluginItem != null) {
                // 在线程中预先加载需要预加载的插件
                preLoad_initPluginItemWhileSuccess();
                mMainPluginV = pluginItem.getPluggingVersion();
            }
        }
    }

    // Returns 0 without a config, even if a plugin was loaded.
    public int getMainPluginV() {
        if (mPluginInfo == null) {
            return 0;
        }
        if (mPluginNetConf == null) {
            return 0;
        }
        Logger.debug(TAG, "mMainPluginV:", mMainPluginV);
        return mMainPluginV;
    }

    // Without a config a fresh empty list is returned; otherwise the config's own list.
    public ArrayList getHookWhiteList() {
        if (mPluginNetConf == null) {
            return new ArrayList();
        }
        return mPluginNetConf.getLinkWhiteList();
    }

    // 0 without a config. This is the same authLogin value that openShiMingZhiUi sends;
    // getPaySMZcode reads authPay the same way.
    public int getSMZcode() {
        if (mPluginNetConf == null) {
           return 0;
        }
        return mPluginNetConf.authLogin;
    }

    public int getPaySMZcode() {
        if (mPluginNetConf == null) {
           return 0;
        }
        return mPluginNetConf.authPay;
    }

    // 去线程执行耗时操作
    private LoadPluggingCallBack mInitEndCb = null;
    // Links the worker thread and the init callback: initApkPluggingManager_Step calls
    // onLoadInitData, and initApkPluggingManager posts onLoadFinish to the caller's looper.
    private LoadPluggingCallBack mInitApkThreadEnd = new LoadPluggingCallBack() {

        @Override
        public void onLoadInitData(String jsonString) {
            if (mInitEndCb != null) {
                mInitEndCb.onLoadInitData(jsonString);
            }
        }

        @Override
        public void onLoadFinish() {
            // 加载主插件
            if (mPluginInfo.mPluginInitErrCode == -1) {
                if (false == initPluginItemInMainThread(1)) {
                    loadLowerVersionPluginWhileSuccess(1, true);
                }
                ApkPluggingNameItem nameItem = findNamePluginItemInWorkList(1);
                if (nameItem == null) {
                    mPluginInfo.mPluginInitErrCode = 3;
                }
            }
            // A surviving entry for ID 1 turns the plugin system on with error code 0. Otherwise
            // the working list is emptied and this manager stops getting account callbacks.
            // Downloads of config items start in every case.
            if (findNamePluginItemInWorkList(1) != null) {
                mPluginInfo.mPluginInitErrCode = 0;
                mMainPluginV = findNamePluginItemInWorkList(1).mPluginVersion; // 主线程中可能换成了低版本
                // 在主线程中完成预加载插件的初始化
                preLoad_loadLowerVersionPluginWhileSuccess();
            } else {
                // 无主插件，关闭
                mPluginInfo.mWorkPluginList.clear();
                AccountBridge.getInstance().callback = null;
            }

            // 在线程中下载云控配置的插件
            downloadPluginApk();

            Logger.debug(TAG, "doCheck.isDoPayWithPlugin():", isDoPayWithPlugin());

            if (mInitEndCb != null) {
                mInitEndCb.onLoadFinish();
            }
        }
    };

    // Calls uninit on each loaded item and drops the lists, config, context and callbacks, which
    // lets initApkPluggingManager pass its guard again. The version-pinning log and mMainPluginV
    // are not reset.
    public void uninitPlugging() {
        if (mPluginInfo != null && mPluginInfo.mWorkPluginList != null) {
            for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i ++) {
                ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mWorkPluginList.get(i);
                if (nameItem == null) {
                    continue;
                }
                if (nameItem.mPluginItem != null) {
                    nameItem.mPluginItem.uninit();
                }
            }
        }
        mPluginInfo = new PluggingInfo();
        mPluginNetConf = null;
        mInitEndCb = null;
        mContext = null;
        mHostPcb = null;
        ApkPluggingBaseItem.clearAllDexLoader();
        AccountBridge.getInstance().callback = null;
        clearInitErrorInfo();
    }

    // True only after init produced a config and onLoadFinish set error code 0. uninitPlugging
    // makes it false again by dropping the config.
    public boolean isPluginCanWork() {
        if (mPluginInfo == null) {
            return false;
        }
        if (mPluginNetConf == null) {
            return false;
        }
        if (mPluginInfo.mPluginInitErrCode != 0) {
            return false;
        }
        return true;
    }

    // Starts the service only after plugin 1 is fully loaded. A start failure is logged and
    // returns false.
    public boolean openCommonApkProxyService(Context context) {
        if (context == null) {
            return false;
        }

        if (!isPluginCanWork()) {
            return false;
        }
        if (initPluginItemWhileSuccess(1, true) == null) {
            return false;
        }
        try {
            Intent intent;
            intent = new Intent(context, CommonHostProxyService.class);
            context.startService(intent);
            return true;
        } catch (Exception ex) {
            Logger.warn(TAG, ex.toString());
            return false;
        }
    }

    // Reads the plugin and view type IDs from the Bundle. View types must be from 1 to 10000, and
    // plugin IDs above 31 fail in the load step. The plugin is loaded first; the proxy activity
    // then gets both IDs, the Bundle as one extra, and the Bundle's entries merged in.
    public boolean openHostProxyActivity(Context context, Bundle openInfo) {
        if (context == null) {
            return false;
        }
        if (openInfo == null) {
            return false;
        }
        try {
            int openPluginID = openInfo.getInt("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 0);
            int openPluginViewTypeID = openInfo.getInt("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID",0);
            if (openPluginID <= 0 || openPluginViewTypeID <= 0) {
                return false;
            } else if (openPluginViewTypeID > 10000) {
                return false;
            }

            // 初始化插件
            if (initPluginItemWhileSuccess(openPluginID, true) == null) {
                return false;
            }

            // 打开目标
            Intent openIntent = new Intent(context, HostProxyActivity.class);
            openIntent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", openPluginID);
            openIntent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", openPluginViewTypeID);
            openIntent.putExtra("PROXY.ACTIVITY_OPEN_PARAM", openInfo);
            openIntent.putExtras(openInfo);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-activity context.
            if (!(context instanceof Activity)) {
                openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(openIntent);
            return true;
        } catch (Exception ex) {
            Logger.warn(TAG, ex.toString());
            return false;
        }
    }

    // Host getters like this one send with 31 as receiver and 1 as sender. The command is in the
    // forwarded set, so the host callback answers even while plugins are off. A non-String reply
    // throws ClassCastException, which is caught and gives null.
    public String getBBSUrl() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20022, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    public Activity getWorkActivity() {
        return mContext;
    }

    // Rejects a null activity or host callback, unsupported devices, and any call while mInitEndCb
    // is set, so a null initCb does not block a repeat. It becomes the AccountBridge callback at
    // once, then runs initApkPluggingManager_Step on a new thread and posts onLoadFinish to the
    // calling thread's looper.
    public boolean initApkPluggingManager(
            Activity context,
            PluggingCommandCallback hostPcb,
            LoadPluggingCallBack initCb) {
        if (context == null || hostPcb == null) {
            return false;
        }
        if (!PluginPathUtil.isPluginSupported()) {
            return false;
        }
        if (mInitEndCb != null) {
            return false;
        }
        mInitEndCb = initCb;
        mContext = context;
        mHostPcb = hostPcb;
        ApkPluggingBaseItem.clearAllDexLoader();

        AccountBridge.getInstance().callback = this;
        clearInitErrorInfo();

        // 耗时操作在线程中执行，完成后回到调用线程通知
        final Handler handler = new Handler();
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                initApkPluggingManager_Step();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mInitApkThreadEnd != null){
                            mInitApkThreadEnd.onLoadFinish();
                        }
                    }
                });
            }
        });
        initThread.start();
        return true;
    }

    public String getKefuUrl() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20023, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    public String getLoginAccount() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20019, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    // Later loads, stat reports and getWorkActivity use the new activity; null is ignored.
    public void resetActivity(Activity context) {
        if (context == null) {
            return;
        }
        mContext = context;
    }

    // Queues command 20064 to ID 31, which forwards it to the host callback.
    public void clearAll() {
        clearAllUserCookie();
    }

    // Queues command 15 with the login flag to each working plugin that is built, reports isLoadOk
    // and is not closed. Plugins not yet loaded are skipped rather than loaded.
    public void notifyAllWorkPluginLoginStatusChange(final boolean isLogin) {
        if (mPluginInfo.mWorkPluginList == null) {
            return;
        }
        if (mPluginInfo.mWorkPluginList.size() <= 0) {
            return;
        }
        Logger.debug(TAG, "母体登录状态处理完毕，子插件开始处理");
        for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i ++) {
            ApkPluggingNameItem nameItem = (ApkPluggingNameItem)mPluginInfo.mWorkPluginList.get(i);
            if (nameItem == null
                    || nameItem.mPluginItem == null
                    || nameItem.mPluginItem.isLoadOk() == false
                    || nameItem.mErrPluginStatus == 3) {
                continue;
            }

            sendCommandToHostHandler(
                    nameItem.mPluginId,
                    31,
                    15,
                    isLogin
            );
        }
    }

    // Returns null unless the app name matches a fixed name, and returns the live info unchanged
    // for a null list. Otherwise the list is cleared and filled with diagnostic lines: launch
    // count, config source, bundled, local, server and working plugins, then both logs. Each line
    // is also logged.
    public PluggingInfo getPluginInfomation(ArrayList outputStringList) {
        if (mContext == null) {
            return null;
        }
        String ret = SdkUtils.getAppName(mContext);
        if (ret == null || ret.length() <= 0) {
            return null;
        } else if (ret.compareToIgnoreCase("360手游SDK") != 0) {
            return null;
        }
        if (outputStringList == null) {
            return mPluginInfo;
        }

        outputStringList.clear();

        int startCount = LaunchCounter.getLaunchCount(getInstance().getWorkActivity());
        outputStringList.add("==>> 第 " + startCount + " 次启动游戏");

        if (mPluginNetConf != null) {
            if (mPluginNetConf.sourceType == 1) {
                outputStringList.add("插件配置数据来源：直接 new（网络数据异常、本地数据异常）");
            } else if (mPluginNetConf.sourceType == 2) {
                outputStringList.add("插件配置数据来源：上次网络请求成功后保存的数据（网络数据异常、本地数据正常）");
            } else if (mPluginNetConf.sourceType == 3) {
                outputStringList.add("插件配置数据来源：本次网络请求（网络数据正常）");
            } else {
                outputStringList.add("插件配置数据来源：未知来源");
            }
        }

        // 输出 内置的插件
        if (mPluginInfo != null
                && mPluginInfo.mAssetPluginList != null
                && mPluginInfo.mAssetPluginList.size() > 0) {
            outputStringList.add("******** 内置插件：" + mPluginInfo.mAssetPluginList.size() + "个 ********");
        } else {
            outputStringList.add("******** 内置插件：无 ********");
        }
        if (mPluginInfo != null
                && mPluginInfo.mAssetPluginList != null
                && mPluginInfo.mAssetPluginList.size() > 0) {
            for (int i = 0; i < mPluginInfo.mAssetPluginList.size(); i ++) {
                ApkPluggingNameItem nitem = (ApkPluggingNameItem)mPluginInfo.mAssetPluginList.get(i);
                if (nitem == null) {
                    continue;
                }
                String tipStr = "内置插件(" + (i + 1) + ")：";
                String naitem = "360sdk_";
                naitem += nitem.mPluginId + "_" + nitem.mPluginVersion + ".zip";
                naitem = tipStr + naitem;
                outputStringList.add(naitem);
            }
        }

        // 输出 已下载的插件
        if (mPluginInfo != null
                && mPluginInfo.mAllLocalPluginList != null
                && mPluginInfo.mAllLocalPluginList.size() > 0) {
            outputStringList.add("******** 已下载插件：" + mPluginInfo.mAllLocalPluginList.size() + "个 ********");
        } else {
            outputStringList.add("******** 已下载插件：无 ********");
        }
        if (mPluginInfo != null
                && mPluginInfo.mAllLocalPluginList != null
                && mPluginInfo.mAllLocalPluginList.size() > 0) {
            for (int i = 0; i < mPluginInfo.mAllLocalPluginList.size(); i ++) {
                ApkPluggingNameItem nitem = (ApkPluggingNameItem)mPluginInfo.mAllLocalPluginList.get(i);
                if (nitem == null) {
                    continue;
                }
                String tipStr = "已下载插件(" + (i + 1) + ")：";
                String naitem = "360sdk_";
                naitem += nitem.mPluginId + "_" + nitem.mPluginVersion + ".zip，检测结果：";
                naitem = tipStr + naitem;
                // Status 1 marks a version that failed and was skipped by the fallback, 2 one
                // whose main-thread init ran, and 3 a closed one. For status 3, configInNet
                // separates closed by config from missing in config; any other value is shown as
                // unchecked.
                if (nitem.mErrPluginStatus == 1) {
                    naitem += "异常";
                } else if (nitem.mErrPluginStatus == 2) {
                    naitem += "正常";
                } else if (nitem.mErrPluginStatus == 3) {
                    if (nitem.configInNet) {
                        naitem += "云控关闭";
                    } else {
                        naitem += "云控未配，关闭";
                    }
                } else {
                    naitem += "未检测";
                }



                if (nitem.signCheck == 1) {
                    naitem += "(云控加载前验证签名)";
                } else if (nitem.signCheck == 2) {
                    naitem += "(云控加载后验证签名)";
                } else {
                    naitem += "(云控无需验证签名)";
                }

                if (nitem.isPreLoad) {
                    naitem += "(云控需要预加载)";
                } else {
                    naitem += "(云控无需预加载)";
                }

                // signResult is written only by setCheckSignResult, so a file that was never
                // checked shows the not-verified label.
                if (nitem.signResult == 0) {
                    naitem += "(签名未验证)";
                } else if (nitem.signResult == 1) {
                    naitem += "(签名验证成功)";
                } else if (nitem.signResult == 3) {
                    naitem += "(签名验证失败-系统不支持-可继续使用)";
                } else {
                    naitem += "(签名验证失败)";
                }
                outputStringList.add(naitem);
            }
        }

        // 输出 服务端可更新的插件
        if (mPluginNetConf != null
                && mPluginNetConf.plugins != null
                && mPluginNetConf.plugins.size() > 0) {
            outputStringList.add("******** 服务端可更新插件：" + mPluginNetConf.plugins.size() + "个 ********");
        } else {
            outputStringList.add("******** 服务端可更新插件：无 ********");
        }
        if (mPluginNetConf != null
                && mPluginNetConf.plugins != null
                && mPluginNetConf.plugins.size() > 0) {
            for (int i = 0; i < mPluginNetConf.plugins.size(); i ++) {
                PluginConfig.PluginItem nitem = (PluginConfig.PluginItem)mPluginNetConf.plugins.get(i);
                if (nitem == null) {
                    continue;
                }
                String tipStr = "服务端可更新插件(" + (i + 1) + ")：";
                String naitem = "360sdk_";
                naitem += nitem.moduleId + "_" + nitem.version + ".zip，更新结果：";
                naitem = tipStr + naitem;

                if (nitem.upgrade == false) {
                    naitem += "不更新";
                } else {
                    if (nitem.state == 0) {
                        naitem += "未开始";
                    } else if (nitem.state == 1) {
                        naitem += "更新中";
                    } else if (nitem.state == 2) {
                        naitem += "更新成功";
                    } else if (nitem.state == 3) {
                        naitem += "更新失败";
                    } else if (nitem.state == 4) {
                        naitem += "下载失败";
                    } else {
                        naitem += "未知异常";
                    }
                }
                outputStringList.add(naitem);
            }
        }

        // 输出 工作中的插件
        if (mPluginInfo != null
                && mPluginInfo.mWorkPluginList != null
                && mPluginInfo.mWorkPluginList.size() > 0) {
            outputStringList.add("******** 工作插件：" + mPluginInfo.mWorkPluginList.size() + "个 ********");
        } else {
            outputStringList.add("******** 工作插件：无 ********");
        }
        if (mPluginInfo != null
                && mPluginInfo.mWorkPluginList != null
                && mPluginInfo.mWorkPluginList.size() > 0) {
            for (int i = 0; i < mPluginInfo.mWorkPluginList.size(); i ++) {
                ApkPluggingNameItem nitem = (ApkPluggingNameItem)mPluginInfo.mWorkPluginList.get(i);
                if (nitem == null) {
                    continue;
                }
                String tipStr = "工作插件(" + (i + 1) + ")：";
                String naitem = "360sdk_";
                naitem = naitem + nitem.mPluginId + "_" + nitem.mPluginVersion + ".zip，状态：";
                naitem = tipStr + naitem;
                // "Working" here only means an item object exists for the entry, not that its
                // main-thread step succeeded.
                if (nitem.mPluginItem != null) {
                    naitem += "工作中";
                } else {
                    naitem += "未加载";
                }

                if (nitem.mErrPluginStatus == 3) {
                    if (nitem.configInNet) {
                        naitem += "(云控关闭)";
                    } else {
                        naitem += "(云控未配，关闭)";
                    }
                }

                if (nitem.isPreLoad) {
                    naitem += "(云控需要预加载)";
                } else {
                    naitem += "(云控无需预加载)";
                }

                if (nitem.signCheck == 1) {
                    naitem += "(云控加载前验证签名)";
                } else if (nitem.signCheck == 2) {
                    naitem += "(云控加载后验证签名)";
                } else {
                    naitem += "(云控无需验证签名)";
                }

                outputStringList.add(naitem);
            }
        }


        if (!TextUtils.isEmpty(ApkPluggingManager.getInitErrorInfo())) {
            outputStringList.add(ApkPluggingManager.getInitErrorInfo());
        }
        if (!TextUtils.isEmpty(ApkPluggingManager.getNetLoadPluginVersionInfo())) {
            outputStringList.add(ApkPluggingManager.getNetLoadPluginVersionInfo());
        }


        for (int i = 0; i < outputStringList.size(); i ++) {
            String tipString = (String)outputStringList.get(i);
            Logger.info(TAG, tipString);
        }
        return mPluginInfo;
    }

    // AccountBridge setters like this one are queued to ID 31 and forwarded to the host callback
    // on the main thread; the getters below call synchronously.
    @Override
    public void saveCookies(String[] array) {
        saveCookiesCommand(array);
    }

    private static void saveCookiesCommand(String[] array) {
        Logger.debug("zhangsan", "saveCookiesCommand :" + array);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31, 31, 20061,
                array
        );
    }

    private static void setCookieCommand(String cookie) {
        Logger.debug("zhangsan", "setCookieCommand");
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31, 31, 20062,
                cookie
        );
    }

    private static void clearAllUserCookie() {
        Logger.debug("zhangsan", "clearAllUserCookie");
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31,
                31,
                20064,
                null
        );
    }

    private static void saveQidCommand(String qid) {
        Logger.debug("zhangsan", "setqidCommand :" + qid);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31, 31, 20063,
                qid
        );
    }

    public void saveQid(String qid) {
        saveQidCommand(qid);
    }


    // Command 20026 is in the forwarded set, so this answers even when plugins are off;
    // getUsershowName uses 20027 the same way.
    public String getUsername() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20026, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    public String getUsershowName() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20027, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    /**
     * 设置AccessToken
     */
    public void setAccessToken(String accessToken) {
        // Empty tokens are dropped before queuing, unlike setCookie and saveQid, which queue any
        // value.
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31,
                31,
                20066,
                accessToken
        );
    }

    public void setCookie(String cookie) {
        setCookieCommand(cookie);
    }

    // Opens view type 2 of plugin 1 in the proxy activity with the page URL under URL_PARAM,
    // without loading plugin 1 first as openHostProxyActivity does. An intent whose fromPush extra
    // is exactly "1" copies the push extras and always starts a new, separate task. Any other
    // intent passes page_from as the source.
    public void startPluginFullScreenWebview(Intent intent, Context context) {
        if (intent == null) {
            Logger.debug(TAG, "can not open webview, intent is null.");
            return;
        }
        Intent openIntent = new Intent(context, HostProxyActivity.class);
        openIntent.putExtra("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 1);
        openIntent.putExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 2);
        openIntent.putExtra(URL_PARAM, intent.getStringExtra("page_url"));

        if ("1".equals(intent.getStringExtra("fromPush"))) {
            openIntent.putExtra("pushid", intent.getStringExtra("pushid"));
            openIntent.putExtra("id", intent.getStringExtra("id"));
            openIntent.putExtra("pushType", intent.getStringExtra("pushType"));
            openIntent.putExtra("fromPush", intent.getStringExtra("fromPush"));
            openIntent.putExtra("plugin_extra_from", intent.getStringExtra("plugin_extra_from"));
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        } else {
            openIntent.putExtra("plugin_extra_from", intent.getStringExtra("page_from"));
        }
        if (!(context instanceof Activity)) {
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(openIntent);
    }

    // Queued to ID 31; command 20079 is in the forwarded set, so the host callback stores it on
    // the main thread.
    @Override
    public void saveNickname(String nickname) {
        Logger.debug("lisi", "saveNickname :" + nickname);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31, 31, 20079,
                nickname
        );
    }

    @Override
    public String getNickname() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20081, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    @Override
    public void saveUsername(String username) {
        Logger.debug("lisi", "saveUsername :" + username);
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31, 31, 20080,
                username
        );
    }

    @Override
    public String getQid() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20017, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    @Override
    public String getAccessToken() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20018, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    // Follows the same pattern as getQid and getAccessToken: a forwarded host command, returning
    // null on an exception or a non-String reply.
    @Override
    public String getCookie() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20003, null);
            if (object != null) {
                return (String)object;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

    // Command 20082 is not in the forwarded set, so it is answered only while plugins can work. It
    // goes through the last branch of doPluggingCommandInHostSdk, which records it in
    // mHostSdkCurCommand. Non-Boolean replies give null.
    @Override
    public Boolean isDudai() {
        Object object = null;
        try {
            object = doPluggingCommand(31, 1, 20082, null);
            if (object != null) {
                if (object instanceof Boolean) {
                    return (Boolean) object;
                }
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

}
