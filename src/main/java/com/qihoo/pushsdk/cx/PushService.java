/*
 * Runs the long-lived push connection. The static startPush, stopPush and checkConnection send
 * actions to this service, and onStartCommand creates, replaces or stops the single static
 * PushClient. The client calls back into this service as PushClientCallback, and each message,
 * bind and cancel event is forwarded as an extra to PushLocalService. When the multiplex
 * preference is on, MultiplexingManager gates everything: intents and callbacks are ignored while
 * it blocks, onStartAllowed registers keep-alive and onStopRequired shuts the service down.
 * onDestroy restarts the service unless a stop was requested.
 */
package com.qihoo.pushsdk.cx;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qihoo.manufacturer.ThirdPartyManager;
import com.qihoo.pushsdk.callback.PushClientCallback;
import com.qihoo.pushsdk.connection.ConnectionConfig;
import com.qihoo.pushsdk.keepalive.KeepAliveManager;
import com.qihoo.pushsdk.keepalive.NotificationService;
import com.qihoo.pushsdk.keepalive.account.SyncProvider;
import com.qihoo.pushsdk.message.MessageDeduplicator;
import com.qihoo.pushsdk.message.MessageItem;
import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.multiplex.MultiplexingListener;
import com.qihoo.pushsdk.multiplex.MultiplexingManager;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.qdas.QDasManager;

import java.util.List;

/**
 * 建立和维护与服务端的长连接。
 */
public class PushService extends Service implements PushClientCallback, MultiplexingListener {
    public static String logTag = PushService.class.getSimpleName();
    /**
     * Action strings shared by the static helpers and onStartCommand; the command action is
     * matched there as the literal "action_command".
     */
    public static String ACTION_START_PUSH = "action_start_push";
    public static String ACTION_STOP_PUSH = "action_stop_push";
    public static String ACTION_CHECK_CONN = "action_check_conn";

    /**
     * Starts true and turns false only on ACTION_START_PUSH; while it is false, onDestroy starts
     * the service again.
     */
    private static boolean isStopped = true;
    /**
     * Static, so it outlives a destroyed service instance; onStartCommand replaces it whenever the
     * requested uid differs from the client's uid.
     */
    private static PushClient pushClient;
    /**
     * Set in onCreate and cleared in onDestroy; InnerService uses it to reach the running
     * PushService.
     */
    private static PushService instance;

    // 多实例管理
    private MultiplexingManager multiplexingManager;

    /**
     * Any Throwable from startService is swallowed, so the caller gets no signal that the stop
     * request was not delivered.
     */
    public static void stopPush(Context context) {
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(ACTION_STOP_PUSH);
            context.startService(intent);
        } catch (Throwable e) {

        }
    }

    /**
     * 启动push服务
     *
     * @param context
     * @param deviceId 设备标识
     */
    public static void startPush(Context context, String appId, String deviceId) {
        // When the intent is handled, appId is stored in ConnectionConfig and deviceId becomes the
        // PushClient uid.
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(ACTION_START_PUSH);
            intent.putExtra("device_id", deviceId);
            intent.putExtra("app_id", appId);
            context.startService(intent);
        } catch (Throwable e) {

        }
    }


    /**
     * Each call also records an alive event and queries third-party push status before the check
     * intent is sent; all errors are swallowed.
     */
    public static void checkConnection(Context context) {
        LogUtils.d(logTag, "checkConn");
        try {
            QDasManager.startAliveEvent(context);
            ThirdPartyManager.getInstance().queryPushStatus(context);
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(ACTION_CHECK_CONN);
            context.startService(intent);
        } catch (Throwable e) {

        }

    }

    /**
     * 监听亮屏、锁屏和解锁，推送客户端未工作时通知重启
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The same receiver handles screen on, screen off and user present; a missing or idle
            // client leads to a restart request to PushLocalService, which still depends on
            // PushClientAgent.
            if (pushClient != null && pushClient.isWorking()) {
                LogUtils.d(logTag, "SCREEN_ON/OFF,but push client is still working");
            } else {
                LogUtils.d(logTag, "SCREEN_ON/OFF,but push client is not working");
                try {
                    Intent service = new Intent(getApplicationContext(), PushLocalService.class);
                    service.putExtra("restart", true);
                    startService(service);
                } catch (Throwable e) {
                }

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs from onCreate, or in multiplex mode only once onStartAllowed fires; one catch covers
     * every step, so a throw while starting a helper service also skips the receiver and
     * KeepAliveManager registration.
     */
    private void registerKeepAlive() {
        try {
            // 启动内部Service
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below API 24, InnerService is started so that it can call moveToForeground on
                // this service.
                startService(new Intent(PushService.this, InnerService.class));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startService(new Intent(PushService.this, NotificationService.class));
            }

            // 注册广播接收者

            // 监听亮屏幕
            IntentFilter filterScreenON = new IntentFilter("android.intent.action.SCREEN_ON");
            // The receiver is registered once per filter; the single unregisterReceiver call in
            // onDestroy removes all three registrations.
            registerReceiver(screenReceiver, filterScreenON);

            // 监听锁屏
            IntentFilter filterScreenOFF = new IntentFilter("android.intent.action.SCREEN_OFF");
            registerReceiver(screenReceiver, filterScreenOFF);

            // 监听解锁
            IntentFilter filterUserPresent = new IntentFilter("android.intent.action.USER_PRESENT");
            registerReceiver(screenReceiver, filterUserPresent);

            // 注册通道保活监听器
            // 任务调度保活
            KeepAliveManager.getInstance(PushService.this).enableJobKeepAlive(KeepAliveManager.isJobKeepAlive);
            // 系统帐号保活
            KeepAliveManager.getInstance(PushService.this).enableAccountKeepAlive(KeepAliveManager.isAccountKeepAlive);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onCreate() {
        LogUtils.d(logTag, "PushService onCreate");
        super.onCreate();
        instance = this;
        // AppContext and the sync authority are set before the multiplex check, so they hold in
        // both modes; e.g. package com.example.app gives authority
        // "com.example.app.cx.accounts.syncprovider".
        AppContext.setContext(getApplicationContext());
        // 设置账号同步 provider 的 authority
        SyncProvider.authority = PushService.this.getApplicationContext().getPackageName() + ".cx.accounts.syncprovider";

        // In multiplex mode keep-alive is not registered here but waits for onStartAllowed.
        if (PushClientConfig.isSupportMultiplex(this)) { // 如果是多实例
            multiplexingManager = new MultiplexingManager(this, "360sdk_plugin_kill_push_service_tag", "Service");
            // 注册多实例管理
            multiplexingManager.register();
            return;
        }

        registerKeepAlive();
    }

    /**
     * 消息处理的入口
     * @param packet 收到的消息
     * @return 处理是否成功
     */
    @Override
    public boolean onMessageReceived(MessagePacket packet) {
        // While a multiplexed instance is blocked, or its manager does not exist yet, the packet
        // is reported as handled (true) but nothing is forwarded.
        if (PushClientConfig.isSupportMultiplex(this) &&
                (multiplexingManager == null || multiplexingManager.isBlocked())) {
            // 使用多实例且未准备好
            return true;
        }

        boolean processSuccess = true;
        try {
            // The list is cast without a check; a failure anywhere in the loop is caught below and
            // turns the result into false, even if earlier items were already forwarded.
            for (MessageItem msgbean : (List<MessageItem>) packet.getMessages()) {
                LogUtils.d(logTag, "PushMessageObserver.PUSH_MESSAGE_RECV");
                // Ids that MessageDeduplicator reports as processed are skipped; each new message
                // goes out as its own PushLocalService intent.
                if(!MessageDeduplicator.getInstance().isProcessed(msgbean.getId())){
                    Intent localService = new Intent(getApplicationContext(), PushLocalService.class);
                    // Content bytes are decoded with the platform default charset, which is UTF-8
                    // on Android.
                    localService.putExtra("message", new String(msgbean.getContent()));
                    // 此message_id从服务器下发得到的
                    localService.putExtra("message_id", msgbean.getId());
                    startService(localService);
                }
            }
        } catch (Throwable e) {
            LogUtils.e(logTag, e.toString(), e);
            processSuccess = false;
        }
        return processSuccess;
    }

    @Override
    public void onStartAllowed() {
        LogUtils.d("MultiplexingManager", "可以启动 push service， service：" + PushService.this);
        // Called by MultiplexingManager once this instance may run, so keep-alive is registered
        // now instead of in onCreate.
        registerKeepAlive();
    }

    @Override
    public void onStopRequired() {
        LogUtils.d("MultiplexingManager", "(" + getPackageName() + ") 必须关闭 push service， service：" + PushService.this);
        // isStopped is set before stopSelf, so the following onDestroy does not start the service
        // again.
        isStopped = true;
        if (pushClient != null) {
            pushClient.stop();
            pushClient = null;
        }

        // 关闭服务
        LogUtils.d("MultiplexingManager", "(" + getPackageName() + ") 必须关闭 push service， service：" + PushService.this);
        stopSelf();
    }

    @Override
    public void onBindSuccess() {
        // Forwarded only when multiplexing is off or this instance is not blocked;
        // PushLocalService turns it into a key_on_connected event.
        if(!PushClientConfig.isSupportMultiplex(this) ||
                (multiplexingManager != null && !multiplexingManager.isBlocked())) {
            try {
                LogUtils.d(logTag, "PushService onBindSuccess");
                LogUtils.d(logTag, "onBindSuccess");
                Intent localService = new Intent(getApplicationContext(), PushLocalService.class);
                localService.putExtra("bindSuccess", true);
                startService(localService);
            } catch (Throwable e) {
                LogUtils.d(logTag, "startService error ", e);
            }
        }
    }

    @Override
    public void onConnectCanceled() {
        // Same gating as onBindSuccess; PushLocalService turns this one into a key_on_disconnected
        // event.
        if(!PushClientConfig.isSupportMultiplex(this) ||
                (multiplexingManager != null && !multiplexingManager.isBlocked())) {
            try {
                LogUtils.d(logTag, "PushService onConnectCanceled");
                LogUtils.d(logTag, "onConnectCanceled");
                Intent localService = new Intent(getApplicationContext(), PushLocalService.class);
                localService.putExtra("connectCanceled", true);
                startService(localService);
            } catch (Throwable e) {
                LogUtils.d(logTag, "startService error ", e);
            }
        }
    }

    //使得service变成前台service，避免被系统杀死
    public void moveToForeground(Service insideService, Service contactService) {
        // insideService is the PushService and contactService is InnerService; every foreground
        // call here uses notification id 1 with an empty NotificationCompat notification.
        if (insideService == null) {
            return;
        }

        // Below API 18 this service goes foreground whether or not a contact service is given.
        // From API 18 on, nothing happens without a contact service. Otherwise both go foreground
        // under the same id, and the contact service then leaves foreground, removing its
        // notification, and stops.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            insideService.startForeground(1, new NotificationCompat.Builder(this).build());
            if (contactService != null) {
                contactService.stopSelf();
            }
        } else {
            if (contactService != null) {
                insideService.startForeground(1, new NotificationCompat.Builder(this).build());
                contactService.startForeground(1, new NotificationCompat.Builder(this).build());
                contactService.stopForeground(true);
                contactService.stopSelf();
            }
        }
    }

    /**
     * Helper service started from registerKeepAlive below API 24; its only work is calling
     * moveToForeground with itself as the contact service, and it skips this when no PushService
     * instance is alive.
     */
    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            LogUtils.d(logTag, "InnerService onCreate");
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            LogUtils.d(logTag, "InnerService onDestroy");
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (PushService.instance != null) {
                instance.moveToForeground(PushService.instance, this);
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // In multiplex mode every intent is ignored until the manager exists and unblocks this
        // instance, yet START_STICKY is still returned.
        if(!PushClientConfig.isSupportMultiplex(this) ||
                (multiplexingManager != null && !multiplexingManager.isBlocked())) {
            if (intent != null) {
                String action = intent.getAction();
                LogUtils.d(logTag, "onStartCommand，action：" + action);
                if (ACTION_START_PUSH.equals(action)) {
                    // Cleared first, so a later destroy restarts the service even if client setup
                    // below throws.
                    isStopped = false;
                    String appId = intent.getStringExtra("app_id");
                    ConnectionConfig.getInstance().setAppId(appId);
                    String uid = intent.getStringExtra("device_id");
                    LogUtils.d(logTag, "onStartCommand，uid：" + uid + " appId:" + appId);
                    // With no client, one is created. A different uid stops and replaces the
                    // client. The same uid with a working client calls start on it and returns
                    // early. The same uid with an idle client replaces it. E.g. a second start for
                    // uid "a" while connected keeps the existing client object.
                    if (pushClient == null) {
                        LogUtils.d(logTag, "onStartCommand，mPushClient == null");
                        pushClient = new PushClient(uid, this);
                    } else if (!TextUtils.equals(uid, pushClient.getUid())) {
                        LogUtils.d(logTag, "onStartCommand，mPushClient != null");
                        pushClient.stop();
                        pushClient = new PushClient(uid, this);
                    } else if (pushClient.isWorking()) {
                        LogUtils.d(logTag, "onStartCommand，mPushClient != null");
                        if (pushClient != null) {
                            LogUtils.d(logTag, "onStartCommand，mPushClient start");
                            pushClient.start();
                        }
                        return START_STICKY;
                    } else {
                        LogUtils.d(logTag, "onStartCommand，mPushClient != null   mPushClient.isWorking");
                        pushClient.stop();
                        pushClient = new PushClient(uid, this);
                    }
                    pushClient.start();
                } else if (ACTION_STOP_PUSH.equals(action)) {
                    // Marks an explicit stop so onDestroy will not restart the service; the
                    // service itself is not stopped here.
                    isStopped = true;
                    if (pushClient != null) {
                        pushClient.stop();
                        pushClient = null;
                    }
                } else if (ACTION_CHECK_CONN.equals(action)) {
                    // Same check as the screen receiver: a missing or idle client leads to a
                    // restart request through PushLocalService.
                    if (pushClient != null && pushClient.isWorking()) {
                        LogUtils.d(logTag, action + " check: push client is still working");
                    } else {
                        LogUtils.d(logTag, action + " check: push client is not working");
                        try {
                            Intent service = new Intent(getApplicationContext(), PushLocalService.class);
                            service.putExtra("restart", true);
                            startService(service);
                        } catch (Throwable e) {
                        }
                    }
                } else if ("action_command".equals(action)) {
                    // 发送命令
                    String cmd = intent.getStringExtra("action_command");
                    // A command with no existing client is dropped without a log.
                    String cmdData = intent.getStringExtra("action_command_content");
                    if (pushClient != null) {
                        pushClient.sendCommand(cmd, cmdData);
                    }
                }
            } else {
                // 服务被系统重启后 intent 为空
                if (pushClient != null && pushClient.isWorking()) {
                    LogUtils.d(logTag, "Service is restarted,but push client is still working");
                } else {
                    LogUtils.d(logTag, "Service is restarted,but push client is not working");
                    // 通知 PushLocalService 重启推送客户端
                    try {
                        Intent service = new Intent(getApplicationContext(), PushLocalService.class);
                        service.putExtra("restart", true);
                        startService(service);
                    } catch (Throwable e) {
                    }
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Only the multiplex path registered a manager, so only that path unregisters it.
        if (PushClientConfig.isSupportMultiplex(this) && multiplexingManager != null) { // 如果是多实例
            // 取消注册多实例管理
            multiplexingManager.unregister();
        }

        LogUtils.d(logTag, "onDestroy，isStop：" + isStopped);

        // 注销广播接收者
        try {
            // Wrapped because in multiplex mode the receiver may never have been registered, and
            // unregistering an unknown receiver throws IllegalArgumentException.
            unregisterReceiver(screenReceiver);
        } catch (Throwable e) {
        }

        if (!isStopped) {
            try {
                // The restart intent carries no action, so the new instance matches no action
                // branch and keeps the static client as it is until another action arrives.
                startService(new Intent(this, PushService.class)); // 重启服务
            } catch (Throwable e) {
                LogUtils.d(logTag, "startService error ", e);
            }
        }

        // Cleared so that InnerService skips moveToForeground once this service is gone.
        instance = null;
        super.onDestroy();
    }
}
