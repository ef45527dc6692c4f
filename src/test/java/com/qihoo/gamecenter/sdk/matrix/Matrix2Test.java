/*
 * Exercises Matrix2, the static entry point a game calls, under Robolectric with SdkServer
 * running. Matrix2 keeps its state in statics, so setUp and tearDown both call destroy. The helper
 * start makes the required calls in order: initInApplication2 with the application, then
 * setActivity with the game activity and callback, then a wait for the first callback. The tests
 * check that calls made before the start answer RESULT_NOT_INITIALIZED or false, what the start
 * reports and records as QHStatAgent events, how functions and screens answer, how a WeChat
 * response is forwarded, and that destroy brings back the uninitialized state.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.ResultCodes;
import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.support.forward.ForwardManager;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.wxapi.WXEntryActivity;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.sdk.report.QHStatAgent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.SdkServer;

/** Matrix2 as a game calls it. Its state is static: each test starts from destroy. */
@RunWith(RobolectricTestRunner.class)
public class Matrix2Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<String>();
    /**
     * Records each SDK callback as "code data", so the start's report reads "2091 initsuccess".
     */
    private final CPCallBackMgr.MatrixCallBack cp = (ctx, code, data) -> calls.add(code + " " + data);
    /**
     * A plain Activity, built fresh for each test, plays the game's activity.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Calling destroy before each test clears whatever an earlier test left in Matrix2's
        // static state.
        Matrix2.destroy(game);
    }

    @After
    public void tearDown() {
        Matrix2.destroy(game);
    }

    /**
     * The order matters: setActivity starts the SDK only after initInApplication2, and the start
     * counts as done once the callback has fired one time.
     */
    private void start() throws InterruptedException {
        Matrix2.initInApplication2(app);
        Matrix2.setActivity(game, cp, false);
        await(calls, 1);
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms each round (about five
     * seconds in all), then asserts the exact size; the list's text becomes the failure message,
     * showing what did arrive.
     */
    private static void await(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertEquals(list.toString(), size, list.size());
    }

    /**
     * Walks all recorded stat events and keeps the last one whose _id matches, or null if none
     * matches, so the newest report wins.
     */
    private static Map<String, String> lastEvent(String id) {
        Map<String, String> found = null;
        for (Map<String, String> e : QHStatAgent.events()) {
            found = id.equals(e.get("_id")) ? e : found;
        }
        return found;
    }

    /** A sandbox of its own, where the SDK has never been initialized. */
    @Test
    @Config(instrumentedPackages = "com.qihoo.gamecenter.sdk.matrix")
    public void setActivityStartsTheSdkOnlyAfterInitInApplication() throws Exception {
        // Without initInApplication2 this call only raises a toast pointing to Application
        // onCreate: no callback, no open event and no registered CP callback.
        Matrix2.setActivity(game, cp, false);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Application onCreate"));
        assertTrue(calls.isEmpty());
        assertNull(lastEvent("360sdk_open"));
        assertNull(CPCallBackMgr.getMatrixCallBack());
        List<String> answers = new ArrayList<String>();
        // Before init, a function request answers RESULT_NOT_INITIALIZED at once, through the
        // given callback.
        Matrix2.dispatchFunction(game, new Intent().putExtra("function_code", 2052), answers::add);
        assertEquals(ResultCodes.RESULT_NOT_INITIALIZED, answers.get(0));
        // Resetting here lets the init that follows start from a clean state.
        Matrix2.destroy(game);

        // A second init changes nothing: the push service is started only once, and
        // SdkPushDelegate's instance becomes the SDK-wide callback.
        Matrix2.initInApplication2(app);
        Matrix2.initInApplication2(app);
        assertSame(SdkPushDelegate.getInstance(), SdkCallbackHolder.getCallback());
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        assertNull("a second init is a no-op", shadowOf(app).getNextStartedService());

        Matrix2.setActivity(game, cp, false);
        await(calls, 1);
        assertEquals("2091 initsuccess", calls.get(0));
        // Both the general open event and the per-version open event (its name ends with the
        // version code, 1000 here) count one open.
        assertEquals("1", lastEvent("360sdk_open").get("openCtns"));
        assertEquals("1", lastEvent("360sdk_open_version_" + Matrix2.getSdkVersionCode(game)).get("openCtns"));
        // The start also logs its status under the SdkStatus tag, and the first line is "state 1".
        assertEquals("state 1", ShadowLog.getLogsForTag("SdkStatus").get(0).msg);
    }

    /** The identity the game's manifest gives. */
    @Test
    public void identity() {
        // These are the identity values the test application yields: flag 0, empty id and key, the
        // application's own package, and version 1.0.0 with code 1000.
        assertEquals(0, Matrix2.getSdkFlag(game));
        assertEquals("", Matrix2.getSdkId(game));
        assertEquals("", Matrix2.getSdkKey(game));
        assertEquals(app.getPackageName(), Matrix2.getSdkPackage(game));
        assertEquals("1.0.0", Matrix2.getSdkVersionName(game));
        assertEquals(1000, Matrix2.getSdkVersionCode(game));
    }

    /** The game's events go out only while the SDK runs; the user event carries the qid. */
    @Test
    public void cpEventsNeedTheStartedSdk() throws Exception {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put("level", "7");
        // Before the start both event calls return false and record nothing.
        assertFalse(Matrix2.sendUserEvent(game, user));
        assertFalse(Matrix2.sendRoleEvent("1", "r1", "hero", "7", "z1", "zone", "0", "1", "", null));

        start();
        // After the start, sendUserEvent writes qid into the caller's own map, and the recorded
        // game_cp_event_get_user event carries that map's entries, such as level.
        assertTrue(Matrix2.sendUserEvent(game, user));
        assertTrue(user.containsKey("qid"));
        assertEquals("7", lastEvent("game_cp_event_get_user").get("level"));
        assertTrue(Matrix2.sendRoleEvent("1", "r1", "hero", "7", "z1", "zone", "0", "1", "", null));
    }

    /** Not initialized before the start; then a function answers and a screen's close reaches its caller. */
    @Test
    public void functionsAndScreens() throws Exception {
        List<String> answers = new ArrayList<String>();
        Intent realName = new Intent().putExtra("function_code", 2052);
        Intent page = new Intent().putExtra("function_code", 2049).putExtra("page_url", "https://www.gamesdk.example/help");
        // Both requests answer at once with not-initialized, and no screen is started.
        Matrix2.dispatchFunction(game, realName, answers::add);
        Matrix2.invokeActivity(game, page, answers::add);
        assertEquals(ResultCodes.RESULT_NOT_INITIALIZED, answers.get(0));
        assertEquals(ResultCodes.RESULT_NOT_INITIALIZED, answers.get(1));
        assertNull(shadowOf(game).getNextStartedActivity());

        start();
        // After the start the same request answers asynchronously, hence the wait for a third
        // answer; its JSON carries error_code 4010.
        Matrix2.dispatchFunction(game, realName, answers::add);
        await(answers, 3);
        assertEquals(4010, new org.json.JSONObject(answers.get(2)).getInt("error_code"));

        Matrix2.invokeActivity(game, page, answers::add);
        // The game only records the start, so the recorded intent is built into a
        // ContainerActivity to run the screen.
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = find(screen.getWindow().getDecorView(), WebView.class);
        // The web view loads the page URL as ConnectionFactory.resolve maps it, so the expected
        // value goes through the same mapping.
        assertEquals(ConnectionFactory.resolve("https://www.gamesdk.example/help"), shadowOf(web).getLastLoadedUrl());
        // Clicking the first Button found in the screen closes it, and the invokeActivity callback
        // receives the string "null".
        find(screen.getWindow().getDecorView(), android.widget.Button.class).performClick();
        assertEquals("null", answers.get(3));
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null; the
     * loop checks for ViewGroup on every round, so a leaf view skips it.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** WeChat's answer to the SDK's WXEntryActivity reaches the login waiting for it. */
    @Test
    public void weixinAnswerIsForwardedToTheWaitingLogin() {
        // Forwarding an empty intent before any handler is set must not fail.
        Matrix2.forwardIntent(new Intent());
        final List<BaseResp> got = new ArrayList<BaseResp>();
        // Installs a handler that collects every response it receives; onReq is left empty because
        // only a response is expected.
        ForwardManager.setWeixinHandler(WXAPIFactory.createWXAPI(app, "wx0001", false), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                got.add(resp);
            }
        });
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "grant1";
        Bundle answer = new Bundle();
        // toBundle writes the response's fields, including the code, into the extras that
        // WXEntryActivity reads.
        resp.toBundle(answer);
        // as WeChat sends it (the WeChat library's message form)
        String content = "weixin://sendresp";
        // The checksum extra is derived from the same content, version and package that are set on
        // this intent, so all three values must stay in step.
        Intent intent = new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        // create alone is enough: the response reaches the handler before the assertion, without
        // resuming the activity.
        Robolectric.buildActivity(WXEntryActivity.class, intent).create();
        assertEquals("grant1", ((SendAuth.Resp) got.get(0)).code);
        // Clears the handler so later tests do not reach this one.
        ForwardManager.setWeixinHandler(null, null);
    }

    /** The quit switch is stored inverted and the start sets it; the lifecycle hooks only log. */
    @Test
    public void quitSwitchAndLifecycleHooks() throws Exception {
        // Setting the switch has no effect on QuitView.disabled yet; it shows only after start has
        // applied it.
        Matrix2.setQuitViewDisabled(true);
        assertFalse(QuitView.disabled);
        // None of the lifecycle hooks starts an activity, and none of them needs a started SDK.
        Matrix2.onStart(game);
        Matrix2.onResume(game);
        Matrix2.onPause(game);
        Matrix2.onStop(game);
        Matrix2.onRestart(game);
        Matrix2.onNewIntent(game, new Intent());
        Matrix2.onActivityResult(game, 1, Activity.RESULT_OK, null);
        assertNull(shadowOf(game).getNextStartedActivity());
        start();
        assertTrue(QuitView.disabled);
    }

    /** destroy ends the session and tells the SDK's parts; later calls answer not-initialized. */
    @Test
    public void destroyEndsTheSdk() throws Exception {
        start();
        Matrix2.destroy(game);
        // destroy broadcasts action_matrix_destroyed and records a 360sdk_session_end event.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "action_matrix_destroyed".equals(i.getAction())));
        assertTrue(lastEvent("360sdk_session_end") != null);
        List<String> answers = new ArrayList<String>();
        // After destroy, functions and events answer as if init had never happened.
        Matrix2.dispatchFunction(game, new Intent().putExtra("function_code", 2052), answers::add);
        assertEquals(ResultCodes.RESULT_NOT_INITIALIZED, answers.get(0));
        assertFalse(Matrix2.sendUserEvent(game, new HashMap()));
    }
}
