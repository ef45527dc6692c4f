/*
 * Robolectric tests of the push client against a local PushServer. Service starts are not run by
 * Robolectric on their own. next picks a recorded start of the wanted class out of the queue, and
 * the test builds the service or feeds the intent to the running PushService by hand. The tests
 * cover connecting and binding, restarting after a drop, takeover by another game, delivery of
 * each message once, and settings with connection events reaching a listener. Every SDK report
 * passes through a proxy callback into a list, and tearDown stops the service and waits for the
 * server to see no clients.
 */
package com.qihoo.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.manufacturer.PushMessageManager;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.connection.ConnectionConfig;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.cx.PushLocalService;
import com.qihoo.pushsdk.cx.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushSdkWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each SDK report is stored as the method name followed by its second argument.
     */
    private final List<String> events = new ArrayList<String>();
    private PushServer server;
    private PushService service;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        // A dynamic proxy implements the report callback without a class of its own, recording
        // every call's name and second argument.
        SdkCallbackHolder.register(app, (SdkCallbackHolder.BizDataCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{SdkCallbackHolder.BizDataCallback.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + " " + args[1]);
                    return null;
                }));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the push client if a test started it, using an arbitrary start id. Waiting for
        // zero clients then keeps a connection from reaching the next test.
        if (service != null) {
            service.onStartCommand(new Intent(PushService.ACTION_STOP_PUSH), 0, 99);
        }
        assertTrue(server.awaitClients(0, 5000));
    }

    /** Waits for the next start of service cls that carries extra (other starts are skipped). */
    private Intent next(Class<?> cls, String extra) throws InterruptedException {
        // Polls up to 500 times. It sleeps only when no start is queued, so starts of other
        // classes or without the extra are skipped at once, and it fails if none matches.
        for (int i = 0; i < 500; i++) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(10);
            } else if (intent.getComponent().getClassName().equals(cls.getName())
                    && (extra == null || intent.hasExtra(extra))) {
                return intent;
            }
        }
        throw new AssertionError("no start of " + cls.getSimpleName() + " with " + extra);
    }

    /**
     * Runs PushLocalService for the next start carrying this extra, the way the system would
     * deliver it.
     */
    private void local(String extra) throws InterruptedException {
        Robolectric.buildService(PushLocalService.class, next(PushLocalService.class, extra)).create().startCommand(0, 1);
    }

    /**
     * Runs the next PushService start whatever its extras, keeps the service for later commands
     * and tearDown, and waits for its connection.
     */
    private void startService() throws Exception {
        service = Robolectric.buildService(PushService.class, next(PushService.class, null)).create().startCommand(0, 1).get();
        assertTrue(server.awaitClients(1, 5000));
    }

    /** Started as initInApplication2 does; connects; a check restarts a dropped client; stop. */
    @Test
    public void startConnectCheckAndStop() throws Exception {
        PushSdkWorker.initPushWorker(app);
        startService();
        String uid = PushClientConfig.getDeviceId(app);
        assertTrue(server.isBound(uid));

        // An echo command goes over the link; the server records it as "CMD echo hi".
        service.onStartCommand(new Intent("action_command").putExtra("action_command", "echo")
                .putExtra("action_command_content", "hi"), 0, 2);
        // After the drop, the local service is told of the cancelled connection. The connection
        // check and the restart notice then each start PushService again, and each start is fed to
        // the running service until it reconnects.
        server.dropClients();
        local("connectCanceled");
        PushService.checkConnection(app);
        service.onStartCommand(next(PushService.class, null), 0, 3);
        local("restart");
        service.onStartCommand(next(PushService.class, null), 0, 4);
        assertTrue(server.awaitClients(1, 5000));
        assertTrue(server.received.contains("CMD echo hi"));

        // stopPush only queues a start, so the start is fed to the service before the link closes.
        PushService.stopPush(app);
        service.onStartCommand(next(PushService.class, null), 0, 5);
        assertTrue(server.awaitClients(0, 5000));
    }

    /** With multiplexing on, another game's push service takes over and this one's client stops. */
    @Test
    public void takenOverByAnotherGameStopsTheClient() throws Exception {
        // Multiplexing is reset in finally so the other tests run with it off.
        PushClientConfig.setSupportMultiplex(app, true);
        try {
            PushService.startPush(app, "42", PushClientConfig.getDeviceId(app));
            startService();
            // A kill broadcast naming another game's package and type Service makes this client
            // disconnect once the main looper runs.
            app.sendBroadcast(new Intent("360sdk_plugin_kill_push_service_tag")
                    .putExtra("package", "com.example.othergame").putExtra("type", "Service"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(server.awaitClients(0, 5000));
        } finally {
            PushClientConfig.setSupportMultiplex(app, false);
        }
    }

    /** A notification message is shown, a pass-through game push reaches the SDK; no duplicates. */
    @Test
    public void messagesAreDeliveredOnce() throws Exception {
        PushSdkWorker.initPushWorker(app);
        startService();
        String notification = "{\"notification\":{\"title\":\"Hi\",\"content\":\"News\"}}";
        server.send(1001, notification);
        // The same message id is sent twice, and only one notification may come of it.
        server.send(1001, notification);
        server.send(1002, "{\"transmission\":{\"content\":\"{\\\"sdk_id\\\":\\\"s9\\\",\\\"push_type\\\":1,"
                + "\\\"title\\\":\\\"Play\\\",\\\"content\\\":\\\"Come back\\\",\\\"action\\\":1}\"}}");
        local("message");
        Intent second = next(PushLocalService.class, "message");
        // The second message start is for 1002, which shows that the repeated 1001 made no further
        // start.
        assertEquals(1002, second.getLongExtra("message_id", 0));
        Robolectric.buildService(PushLocalService.class, second).create().startCommand(0, 2);

        List<String> titles = new ArrayList<String>();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        // Exactly two notifications, one titled Hi from the notification message and one titled
        // Play from the pass-through push.
        assertTrue(titles.toString(), titles.contains("Hi") && titles.contains("Play") && titles.size() == 2);
        // The pass-through push also reaches the SDK as a receive report.
        assertTrue(events.contains("report 360pushsdk_prefix_receive"));
    }

    /** Settings read back; connect and disconnect reach the listener; heartbeats keep the link. */
    @Test
    public void settingsAndConnectionEvents() throws Exception {
        // The settings are stored and read back. The user id becomes the device id, and the
        // heartbeat timeout becomes the read timeout.
        PushClientConfig.setSupportOpenApi(app, true);
        PushClientConfig.setCloseSdkParseMessage(app, true);
        PushClientConfig.setUserId("user7");
        PushClientConfig.setHeartBeatTimeOut(300);
        assertTrue(PushClientConfig.isSupportOpenApi(app) && PushClientConfig.getCloseSdkParseMessage(app));
        assertFalse(PushClientConfig.isSupportMultiplex(app));
        assertEquals("user7", PushClientConfig.getDeviceId(app));
        assertEquals(300, ConnectionConfig.getInstance().getReadTimeOut());

        final List<String> types = new ArrayList<String>();
        PushMessageManager.getInstance().setListener(new PushMessageManager.PushMessageListener() {
            @Override
            public void onMessage(Context context, PushMessageModel model) {
                // Records the message type, followed by the content when there is one.
                types.add(model.messageType + (model.content == null ? "" : " " + model.content));
            }
        });
        PushService.startPush(app, "42", PushClientConfig.getDeviceId(app));
        startService();
        local("bindSuccess");
        server.send(1003, "raw");
        local("message");
        Thread.sleep(1000); // three heartbeats: the link holds
        // The client bound with app id 42 and user7.
        assertTrue(server.isBound("user7") && server.received.contains("BIND 42 user7"));
        server.dropClients();
        local("connectCanceled");
        // The listener saw the connect, the raw pass-through message and the disconnect, in that
        // order.
        assertEquals("[key_on_connected, key_receive_through_message raw, key_on_disconnected]", types.toString());
        // Puts back the parse setting and user id, which would otherwise carry into later tests.
        PushClientConfig.setCloseSdkParseMessage(app, false);
        PushClientConfig.setUserId(null);
    }
}
