/*
 * Static entry point of the game SDK. The host calls initInApplication2 from its Application, then
 * setActivity from its main Activity, then dispatchFunction or invokeActivity for features, and
 * destroy at the end. initInApplication2 sets applicationInitialized once per process and wires
 * JNI, event reporting, the push delegate and WbSdk. setActivity needs that flag. It sets
 * activityReady, initialises modules, reports open statistics and starts ApkPluggingManager, whose
 * load outcome runs initSdkComponents, ending with the MatrixCallBack. Feature and event methods
 * fail fast while activityReady is false, and destroy clears it and tears the session down.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ActivityHolder;
import com.qihoo.gamecenter.sdk.common.CallbackIdGenerator;
import com.qihoo.gamecenter.sdk.common.CommonConfig;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.OpenCountHelper;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.gamecenter.sdk.common.SdkNotifier;
import com.qihoo.gamecenter.sdk.common.SdkSession;
import com.qihoo.gamecenter.sdk.common.SdkStatus;
import com.qihoo.gamecenter.sdk.common.TaskManager;
import com.qihoo.gamecenter.sdk.common.config.ConfigLoader;
import com.qihoo.gamecenter.sdk.common.listener.ListenerRegistry;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.stat.CpEventReporter;
import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.gamecenter.sdk.common.stat.StatEvents;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.FileChecker;
import com.qihoo.gamecenter.sdk.common.util.HaiMaYunHelper;
import com.qihoo.gamecenter.sdk.common.util.InitHelper;
import com.qihoo.gamecenter.sdk.common.util.LogUtil;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;
import com.qihoo.gamecenter.sdk.common.util.UtilConfig;
import com.qihoo.gamecenter.sdk.core.context.ContextInitializer;
import com.qihoo.gamecenter.sdk.hook.HookInstaller;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;
import com.qihoo.gamecenter.sdk.login.plugin.manager.LoginPluginManager;
import com.qihoo.gamecenter.sdk.login.plugin.settings.LoginPluginSettings;
import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.account.AccountHelper;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorseLampDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.NoticeDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.PopupDisplayManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.TipsDisplayManager;
import com.qihoo.gamecenter.sdk.support.forward.ForwardManager;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionPluginHelper;
import com.qihoo.gamecenter.sdk.support.initdata.InitDataStore;
import com.qihoo.gamecenter.sdk.support.netdiagnose.NetDiagnoseListener;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.setup.SupportInitializer;
import com.qihoo.gamecenter.sdk.support.user.UserStore;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.suspend.QSuspendAgent;
import com.qihoo.gamecenter.sdk.suspend.window.SuspendWindowManager;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadInitializer;
import com.qihoo.gamecenter.sdkdownload.utils.DownloadUtils;
import com.qihoo.pushsdk.PushSdkWorker;
import com.qihoo.sdkplugging.biz.pluginconf.PluginLoginOffReceiver;
import com.qihoo.sdkplugging.download.PluginPathUtil;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingInfo;
import com.qihoo.startup.loader.InitLoader;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * SDK的入口类。
 */
public class Matrix2 {


	/**
	 * Set once by initInApplication2 and never reset. While it is false, setActivity warns and
	 * returns without marking the SDK ready.
	 */
	private static boolean applicationInitialized = false;

	/**
	 * True from a setActivity that passed the application check until destroy. dispatchFunction,
	 * invokeActivity and both event methods reject calls while it is false.
	 */
	private static boolean activityReady = false;
	/**
	 * Holds the receiver registered after plugin load; each registration replaces the earlier
	 * reference.
	 */
	private static PluginLoginOffReceiver loginOffReceiver = null;

	public static int getSdkFlag(Context context) {
		return CommonConfig.getSdkFlag(context);
	}

	public static String getSdkId(Context context) {
		return CommonConfig.getSdkId(context);
	}

	public static String getSdkKey(Context context) {
		return CommonConfig.getSdkKey(context);
	}

	public static String getSdkPackage(Context context) {
		return CommonConfig.getSdkPackage(context);
	}

	/**
	 * Both version getters ignore the context and return SDKVersion fields.
	 */
	public static String getSdkVersionName(Context context) {
		return SDKVersion.SDK_NEW_VERSION_NAME;
	}

	public static int getSdkVersionCode(Context context) {
		return SDKVersion.SDK_NEW_VERSION_CODE;
	}

	public static PluggingInfo getPluginInfo(ArrayList outputStringList) {
		return ApkPluggingManager.getInstance().getPluginInfomation(outputStringList);
	}

	/**
	 * Its only effect is turning LoginPluginSettings off; setActivity calls it right after
	 * initQcoinPay.
	 */
	private static void initTrustAllCertificates() {

		LoginPluginSettings.setEnabled(false);
	}

	public static void setFloatWindowPosition(int position) {
		ApkPluggingManager.setFloatWindowPosition(position);
	}

	/**
	 * 打开浮窗
	 * @param activity
	 */
	public static void openFloatWindow(Activity activity) {
		ApkPluggingManager.openFloatWindow(activity);
	}

	/**
	 * 当在Activity调用startActivityForResult并且请求Intent定义在Matrix中的时候，
	 * 应当在该Activity的onActivityResult()处调用该方法。
	 *
	 * @param requestCode 请求代码
	 * @param resultCode 处理结果代码
	 * @param data 结果
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// This and the other Activity lifecycle hooks below only write a debug log.
		DebugFlags.log("", "Matrix", "onActivityResult: run");
	}

	/**
	 * 当Activity接收新的Intent的时候，应当在Activity的onNewIntent处调用该方法。
	 *
	 * @param intent 新Intent
	 */
	public static void onNewIntent(Activity activity, Intent intent) {
		DebugFlags.log("", "Matrix", "onNewIntent: run");
	}

	/**
	 * 当Activity被重启的时候，应当在Activity的onRestart处调用该方法。
	 *
	 * @param activity 参与SDK交互的Activity
	 */
	public static void onRestart(Activity activity) {
		DebugFlags.log("", "Matrix", "onRestart: run");
	}

	/**
	 * 当Activity启动的时候，应当在Activity的onStart处调用该方法。
	 *
	 * @param activity 参与SDK交互的Activity
	 */
	public static void onStart(Activity activity) {
		DebugFlags.log("", "Matrix", "onStart: run");
	}
	
	/**
	 * 当Activity继续的时候，应当在Activity的onResume处调用该方法。
	 *
	 * @param activity 参与SDK交互的Activity
	 */
	public static void onResume(Activity activity) {
		DebugFlags.log("", "Matrix", "onResume: run");
	}

	/**
	 * 当Activity暂停的时候，应当在Activity的onPause处调用该方法。
	 *
	 * @param activity 参与SDK交互的Activity
	 */
	public static void onPause(Activity activity) {
		DebugFlags.log("", "Matrix", "onPause: run");
	}

	/**
	 * 当Activity停止的时候，应当在Activity的onStop处调用该方法。
	 *
	 * @param activity 参与SDK交互的Activity
	 */
	public static void onStop(Activity activity) {
		DebugFlags.log("", "Matrix", "onStop: run");
	}

	/**
	 *
	 *在调用其他SDK方法前必须先初始化SDK。
	 *
	 *@param activity 游戏的主Activity
	 *@param cb 回调接口，用户接收SDK初始化事件
	 * @param isLandscape true 横向,false 纵向
	 */


	public static void setActivity(final Activity activity, CPCallBackMgr.MatrixCallBack cb, boolean isLandscape) {
		LogUtil.debug("Matrix", "setActivity begin");
		// Stored before the initialisation check, so ActivityHolder points at this activity even
		// when setActivity returns early.
		ActivityHolder.activity = activity;
		// 注册SDK通知
		SdkNotifier.attach(activity, isLandscape);
		// 检测主线程初始化
		SdkNotifier.warnNotOnUiThread("GameSDK提醒您：游戏没有运行在 UI 主线程，应当在 UI 主线程调用 Matrix.setActivity 方法");
		// Without initInApplication2 first, this returns with activityReady still false, so later
		// feature calls report RESULT_NOT_INITIALIZED.
		if (!applicationInitialized) {
			SdkNotifier.warnNotInitialized("GameSDK提醒您：请您的在 Application onCreate 中调用 Matrix.initInApplication(Application) 方法");
			return;
		}
		// Set before plugin loading is started, so feature calls are accepted from here on.
		activityReady = true;

		SdkNotifier.prepare(activity);
		// initModules stores cb in CPCallBackMgr and sets up LoginState, ContextInitializer,
		// UserStore and ConfigLoader before the download and statistics steps below.
		initModules(activity, cb);
		// 初始化Q币支付
		initQcoinPay(activity);
		initTrustAllCertificates();
		initDownloadUtils(activity);

		// A count of 1 also sends FIRST_OPEN. Every call sends the version-prefixed event and
		// SDK_OPEN; for example, a count of 3 puts openCtns "3" in both.
		int openCount = OpenCountHelper.getOpenCount(activity);
		if(openCount == 1){
			SdkUtils.reportEvent(activity, StatEvents.FIRST_OPEN, null);
		}
		SdkSession.start(activity);
		// The load callback captures this same map, so plugin success and failure reports also
		// carry openCtns, plus errMsg650 when an error text exists.
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("openCtns", String.valueOf(openCount));
		SdkUtils.reportEvent(activity, StatEvents.VERSION_OPEN_PREFIX + SDKVersion.SDK_NEW_VERSION_CODE, map);
		SdkUtils.reportEvent(activity, StatEvents.SDK_OPEN, map);

		ApkPluggingManager apkPluginManager = ApkPluggingManager.getInstance();
		// The callback runs initSdkComponents, registers the login-off receiver, issues a plugin
		// command and reports success or failure depending on isPluginCanWork.
		boolean result = apkPluginManager.initApkPluggingManager(activity,new PluggingHostProxy(activity), new ApkPluggingManager.LoadPluggingCallBack() {
			@Override
			public void onLoadFinish() {
				initSdkComponents(activity,cb);
				registerLoginOffReceiver(activity);
				ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 14, null);
				// 只有成功进行了初始化，才上报可以使用的插件的版本号
				if ( apkPluginManager.isPluginCanWork() ) {

					// If reading the main plugin version throws, PLUGIN_VERSION_CODE keeps its
					// earlier value and success is still reported.
					try {
						SDKVersion.PLUGIN_VERSION_CODE = ApkPluggingManager.getInstance().getMainPluginV();
					} catch (Exception e) {

					}

					SdkUtils.reportEvent(activity, StatEvents.PLUGIN_LOAD_SUCCESS, map);

					// The pay and login flags are checked independently, so one load may send both
					// events.
					if ( ApkPluggingManager.getInstance().isDoPayWithPlugin() ) {
						LogUtil.debug("Matrix", "云控使用插件进行支付");
						SdkUtils.reportEvent(activity, StatEvents.PAY_WITH_PLUGIN, null);

					}

					if ( ApkPluggingManager.getInstance().isDoLoginWithPlugin() ) {
						LogUtil.debug("Matrix", "云控使用插件进行登录");
						SdkUtils.reportEvent(activity, StatEvents.LOGIN_WITH_PLUGIN, null);

					}

				} else {


					// check 650错误信息
					String errorInfo = ApkPluggingManager.getInitErrorInfo();
					// The error text is added only when non-empty, so the failure event may carry
					// openCtns alone.
					if ( !TextUtils.isEmpty(errorInfo) ) {
						map.put("errMsg650", errorInfo);
						LogUtil.debug("Matrix", "init errinfo1:" + errorInfo);
					}

					// 上报插件加载失败事件
					SdkUtils.reportEvent(activity, StatEvents.PLUGIN_LOAD_FAILED, map);

				}

			}

			@Override
			public void onLoadInitData(String initJsonString) {
				// Only a non-empty payload triggers a save, and the saved text is read from the
				// manager's getInitJsonString rather than taken from the argument.
				if ( !TextUtils.isEmpty(initJsonString) ) {
					InitDataStore.saveInitJson(activity, ApkPluggingManager.getInstance().getInitJsonString());
				}
			}

		});

		// When the manager refuses to start, components are set up here instead of in
		// onLoadFinish, and the failure is reported the same way.
		if ( result == false ) {
			initSdkComponents(activity,cb);

			// check 650错误信息
			String errorInfo = ApkPluggingManager.getInitErrorInfo();
			if ( !TextUtils.isEmpty(errorInfo) ) {
				map.put("errMsg650", errorInfo);
				LogUtil.debug("Matrix", "init errinfo1:" + errorInfo);
			}

			// 上报插件加载失败事件
			SdkUtils.reportEvent(activity, StatEvents.PLUGIN_LOAD_FAILED, map);

			// Directory readiness is checked only on this path, not when the load callback reports
			// failure.
			boolean isReady = PluginPathUtil.isReady();
			if ( !isReady ) {
				// 上报插件目录未就绪事件
				SdkUtils.reportEvent(activity, StatEvents.PLUGIN_DIR_NOT_READY, map);
			}
		}

		// Reached on both outcomes of initApkPluggingManager.
		SdkStatus.setState(activity, SdkStatus.STATE_READY);
	}

	/**
	 * 设置退出界面的状态，传入值取反后保存。
	 */
	public static void setQuitViewDisabled(boolean paramBoolean) {
		// For example, passing true stores false. initSdkComponents later forces the field to
		// true, overriding any earlier call.
		QuitView.disabled = !paramBoolean;
	}

	/*
	 * 上报CP用户事件，附带当前用户的qid。
	 * */
	public static boolean sendUserEvent(Context context, HashMap eventMap) {
		// Returns false before setActivity succeeds or when either argument is null. Otherwise qid
		// is added to the caller's own map before reporting.
		if ( !activityReady ) {
			LogUtil.debug("Matrix", "[statEvent] not init");
			return false;
		} else {

			if ( eventMap == null || context == null ) {
				return false;
			}

			LogUtil.debug("Matrix", "[statEvent] enter");
			eventMap.put("qid", TokenHolder.getQid());
			CpEventReporter.report(context, "game_cp_event_get_user", eventMap);
			return true;
		}
	}

	/**
	 *收集角色信息，并合并额外参数。
	 *
	 *paramId id
	 *paramRoleId 角色id
	 *paramRoleName 角色名
	 *paramRoleLevel 角色等级
	 *paramZoneId 区服id
	 *paramZoneName 区服名
	 *paramBalance 余额
	 *paramVip VIP等级
	 *paramPartyName 公会
	 */
	public static boolean sendRoleEvent(String paramId, String paramRoleId, String paramRoleName, String paramRoleLevel,
	                                    String paramZoneId, String paramZoneName, String paramBalance, String paramVip,
	                                    String paramPartyName, HashMap paramHashMap) {
		if ( !activityReady ) {
			LogUtil.debug("Matrix", "[statEvent] not init");
			return false;
		} else {

			LogUtil.debug("Matrix", "[statEvent] enter");
			// The named fields go in first, so an entry in paramHashMap with the same key, such as
			// "vip", replaces the named argument.
			HashMap map = new HashMap();
			map.put("id", paramId);
			map.put("roleId", paramRoleId);
			map.put("roleName", paramRoleName);
			map.put("roleLevel", paramRoleLevel);
			map.put("zoneId", paramZoneId);
			map.put("zoneName", paramZoneName);
			map.put("balance", paramBalance);
			map.put("vip", paramVip);
			map.put("partyName", paramPartyName);

			if ( paramHashMap != null ) {
				map.putAll(paramHashMap);
			}

			LogUtil.debug("Matrix", "[statEvent] map = " + map);
			// The merged map is only logged; true only means activityReady was set.
			return true;
		}
	}

	/**
	 * 调用SDK各功能。
	 * @param context 当前调用SDK的上下文。
	 * @param intent Intent对象，携带了调用SDK功能所需的完整数据
	 * @param callback 调用SDK功能结束后的回调接口。
	 */
	public static void dispatchFunction(Context context, Intent intent, IDispatcherCallback callback) {
		// A null context or intent returns without any callback, unlike the not-initialised case,
		// which reports RESULT_NOT_INITIALIZED.
		if ( context == null || intent == null ) {
			return;
		}
		if ( !activityReady ) {
			if ( callback != null ) {
				callback.onFinished(ResultCodes.RESULT_NOT_INITIALIZED);
			}
		} else {
			// An intent without function_code dispatches code 0. The version extra is written into
			// the caller's intent before dispatch.
			int functionCode = intent.getIntExtra("function_code", 0);
			intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
			new SocialDispatcher().dispatch(context, functionCode, intent, callback);

			Log.i("Matrix", "Matrix execute");
		}
	}
	
	public static void forwardIntent(Intent intent) {
		ForwardManager forwardManager = ForwardManager.getInstance();
		if (forwardManager == null) {
			return;
		}
		forwardManager.handleIntent(intent);
	}

	/**	
	 * 调用SDK各功能。
	 * @param context 当前调用SDK的上下文。
	 * @param intent Intent对象，携带了调用SDK功能所需的完整数据
	 * @param callback 调用SDK功能结束后的回调接口。
	 */
	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		if ( context == null || intent == null ) {
			return;
		}
		if ( !activityReady ) {
			if ( callback != null ) {
				callback.onFinished(ResultCodes.RESULT_NOT_INITIALIZED);
			}
		} else {
			// ForwardDispatcher handles the call when canForward accepts it. Otherwise the intent
			// is redirected to ContainerActivity, replacing any component the caller set.
			if(ForwardDispatcher.canForward(context,intent,callback)){
				ForwardDispatcher.forward(context,intent,callback);
			}else{
				intent.setClass(context, ContainerActivity.class);
				intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
				// The callback travels as a long id from CallbackIdGenerator in the callback_id
				// extra, not as an object.
				long callbackId = CallbackIdGenerator.generateId(callback);
				intent.putExtra("callback_id", callbackId);
				context.startActivity(intent);
				DebugFlags.log("", "Matrix", "matrix invokeActivity, callbackId = " + callbackId + " callback = " + callback);
				Log.i("Matrix", "Matrix invokeActivity");
			}
		}
	}

	/**
	 * 在 Application 中提前初始化SDK。
	 */
	public static void initInApplication2(Application app) {
		if (app == null) {
			return;
		}
		if (applicationInitialized) {
			return;
		}
		// The flag is set before any setup step, so if a later step throws, a retry still returns
		// early and the rest never runs.
		applicationInitialized = true;
		SdkNotifier.init();
		// 加载JNI依赖
		QHSdkJNI.initJni();
		// 初始化事件上报需要的Application
		EventReporter.init(app);

		Logger.info("Matrix", "initInApplication(). before HostPluginBizCallback.initBizCallback().");
		// Registers the SdkPushDelegate singleton with SdkCallbackHolder, using the application
		// context.
		SdkCallbackHolder.register(app.getApplicationContext(), SdkPushDelegate.getInstance());
		Logger.info("Matrix", "initInApplication(). after HostPluginBizCallback.initBizCallback().");
		InitLoader.load();

		InitHelper.init(app.getApplicationContext());

		// The push worker starts only when isDeviceSafe returns false.
		if ( !SdkUtils.isDeviceSafe(app.getApplicationContext()) ) {
			PushSdkWorker.initPushWorker(app);
			Logger.info("Matrix", "initInApplication().not  dudai,so init push-service  after  PushSdkWorker.initPushWorker().");
		}
		/***初始化微博***/
		try {
			// Any exception from WbSdk setup is swallowed, so it never propagates out of
			// initInApplication2.
			WbSdk.install(app, new AuthInfo(app.getApplicationContext(), SdkUtils.getPlatformId(app.getApplicationContext()), "http://www.gamesdk.example", "email,direct_messages_read,direct_messages_write,"
					+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
					+ "invitation_write,follow_app_official_microblog"));
		} catch (Exception e) {

		}
	}

	/**
	 * 初始化Q币支付
	 */
	private static void initQcoinPay(Activity activity){
		LoadLib.loadlib(activity.getApplicationContext());
		// The resource path embeds the SDK version code; for example, code 1000 gives a name with
		// res_1000_7.dat.
		QcoinUtil.setResFullPath("360sdk_res/res_"+SDKVersion.SDK_NEW_VERSION_CODE+"_7.dat");
		QcoinUtil.setDebugUrl(false);
	}
	
	/**
	 * 初始化模块
	 * @param activity 当前Activity
	 * @param cb CPCallbackMgr CP回调类。
	 */
	private static void initModules(final Activity activity,
			CPCallBackMgr.MatrixCallBack cb) {
		// Stored before anything else, so CPCallBackMgr holds cb even if a later module step
		// throws.
		CPCallBackMgr.setMatrixCallBack(cb);

		//检查异步Task是否可以使用。
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					DebugFlags.logError("Matrix", e.toString());
				}
			}
		});
		
		// Debug Toast
		DebugFlags.initDebugMode(activity);
		DebugFlags.showDebugMessage(activity, "您正在使用Debug模式的GameSDK.jar包");
		LoginState.init(activity);
		// 初始化sdk全局需要的上下文
		ContextInitializer.init(activity.getApplicationContext());
		UserStore.init(activity.getApplicationContext());
		ConfigLoader.getInstance(activity).load();
	}

	/**
	 * 发送Matrix销毁广播
	 * @param context
	 */
	
	private static void sendDestroyBroadcast(Context context) {
		Intent intent = new Intent("action_matrix_destroyed");
		context.sendBroadcast(intent);
	}

	/**
	 *  初始化下载需要的一些参数，只接受系统Context作为参数
	 * @param activity 当前Activity
	 */
	private static void initDownloadUtils(Activity activity) {
		DownloadUtils.setBaseDir("");
		// The base dir is set before DownloadInitializer.init, while the context and the default
		// dir from DebugFlags.defaultPath are set after it.
		DownloadInitializer.init(activity.getApplicationContext());
		DownloadUtils.setContext(activity.getApplicationContext());
		DownloadUtils.setDefaultDir(DebugFlags.defaultPath);
	}
	
	/**
	 * 初始化SDK组件。
	 * @param activity  指定Activity
	 * @param callback CP回调
	 */
	private static void initSdkComponents(Activity activity,CPCallBackMgr.MatrixCallBack callback) {
		DebugFlags.initDebugMode(activity);

		LogUtil.debug("Matrix", "activity == NULL ：", activity == null, "  ,applicationContext == NULL ：", activity.getApplicationContext() == null);
		/*检测海马云文件是否存在*/
		checkHaiMaYunFile(activity);

		// QSuspendAgent is initialised before the check below, so it runs whatever the plugin
		// state.
		QSuspendAgent.init(activity);

		// The floating window, tips and the notice, bulletin, popup and horse-lamp managers start
		// only when the plugin is not working or its main version is below 900.
		if ( !ApkPluggingManager.apkPluginIsWork() || ApkPluggingManager.getInstance().getMainPluginV() < 900 ) {

			SuspendWindowManager.getInstance().show();
			TipsDisplayManager.getInstance().show(activity, "初始化");
			NoticeDisplayManager.getInstance().attach(activity);
			BulletinDisplayManager.getInstance().attach(activity);
			PopupDisplayManager.getInstance().attach(activity);
			HorseLampDisplayManager.getInstance().attach(activity);
		}

		// LoginPluginManager is attached before its config is copied into
		// UtilConfig.loginPluginConfig.
		LoginPluginManager.getInstance().attach(activity);

		//登录组件的注册
		UtilConfig.loginPluginConfig = LoginPluginManager.getInstance().getLoginConfig();
		SupportInitializer.init(activity);
		//注册网络诊断监听器
		ListenerRegistry.getInstance().register(new NetDiagnoseListener());

		// 初始化游戏联运模块
		GameUnionPluginHelper.init(activity);


		AccountHelper.init(activity);

		HookInstaller.install(activity);

		LogUtil.debug("Matrix", "mOrentation:" + activity.getResources().getConfiguration().orientation);

		Log.i("Matrix", "Matrix init");

		LogUtil.debug("Matrix", "init e");
		// Overwrites any value set earlier through setQuitViewDisabled.
		QuitView.disabled = true;
		
		// 回调初始化完成
		if ( callback != null ) {
			// The MatrixCallBack gets 2091 with "initsuccess" only after every step above has run;
			// a null callback is skipped.
			callback.execute(activity, 2091, "initsuccess");
		}
		
		// The file is checked again after the success callback, and HaiMaYunHelper starts only
		// when it exists.
		boolean exists = FileChecker.checkFile(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true);
		if ( exists ) {
			/*启动海马云*/
			HaiMaYunHelper.start(activity);
		}
	}
	
	/**
	 * 销毁指定上下文的Matrix。
	 * @param context 当前调用SDK的上下文。
	 */
	public static void destroy(Context context) {
		// Does nothing unless setActivity reached the ready step. activityReady is cleared before
		// the broadcast, so feature calls made during teardown get RESULT_NOT_INITIALIZED.
		if ( !activityReady ) {
			return;
		}
		SdkSession.end();
		ActivityHolder.activity = null;
		activityReady = false;
		sendDestroyBroadcast(context);
		TipsDisplayManager.getInstance().dismiss();

		NoticeDisplayManager.getInstance().setDisabled(true);
		PopupDisplayManager.getInstance().detach();

		// Tasks are stopped before release, then the plugin is uninitialised.
		TaskManager.getInstance().stop();
		TaskManager.getInstance().release();
		// 卸载App插件化业务逻辑
		ApkPluggingManager.getInstance().uninitPlugging();
		Log.i("Matrix", "Matrix destroy");

		// 终止海马云
		boolean exists = FileChecker.checkFile(ApkPluggingManager.getInstance().getHaiMaYunFileName(), true);
		if ( exists ) {
			HaiMaYunHelper.stop();
			ForwardDispatcher.cleanup(context);
		}
	}

	/*
	* 检测海马云文件是否存在，存在时上报事件
	* */
	private static boolean checkHaiMaYunFile(Context context){
		// A null context returns false without checking the file. Otherwise HAIMAYUN_FILE_FOUND is
		// reported when the file exists; initSdkComponents ignores the returned value.
		if(context == null)
			return false;
		boolean exists = FileChecker.checkFile(ApkPluggingManager.getInstance().getHaiMaYunFileName(),true);
		if (exists){
			SdkUtils.reportEvent(context, StatEvents.HAIMAYUN_FILE_FOUND, null);
		}
		return exists;
	}

	private static void registerLoginOffReceiver(Activity activity) {
		// Registered on the application context rather than the activity.
		loginOffReceiver = new PluginLoginOffReceiver();
		PluginLoginOffReceiver.registerReceiver(activity.getApplicationContext(), loginOffReceiver);
	}
}
