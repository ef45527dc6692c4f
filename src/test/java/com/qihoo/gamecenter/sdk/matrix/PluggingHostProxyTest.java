/*
 * Checks PluggingHostProxy's answers to the host commands a plugin sends through
 * ApkPluggingManager.doPluggingCommand(31, 1, id, param). startGame, which the pay tests share,
 * publishes the plugins at SdkServer, puts them in the game's assets, runs the Matrix2 start, and
 * waits until the manager can work and the main plugin has received command 14. Each test starts
 * from there with LoginState cleared and no pending started activities; screen picks up each SDK
 * screen a command opens and runs it. PluginEntry.calls and lastParam hold what the host sent back
 * to the plugin, which the tests read to see that an answer arrived.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static com.qihoo.gamecenter.sdk.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.bridge.AccountBridge;
import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseListener;
import com.qihoo.gamecenter.sdk.common.http.HttpFetcher;
import com.qihoo.gamecenter.sdk.common.listener.ListenerRegistry;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QqAuthHelper;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageHelper;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.plugin.PluginEntry;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.LoginEndpoints;
import server.PluginEndpoints;
import server.SdkServer;

/** Host commands as a plugin sends them (doPluggingCommand(31, 1, ...)), answered by PluggingHostProxy. */
@RunWith(RobolectricTestRunner.class)
public class PluggingHostProxyTest {

    /**
     * The manager is a singleton, so tearDown uninits it after every test.
     */
    private final ApkPluggingManager manager = ApkPluggingManager.getInstance();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // each test has a new application; the helper of an earlier one would keep its prefs there
        ReflectionHelpers.setStaticField(SystemMessageHelper.class, "instance", null);
        // Loads plugins 1 and 8 for every test in this class.
        game = startGame(manager, 1, 8);
        // The start may already save a session, so it is cleared here and the session commands
        // begin from nothing.
        LoginState.clear();
        // Drops the activities the start launched, so screen() sees only those a test opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        TestUtil.GameActivity.assets = null;
        manager.uninitPlugging();
    }

    /** The game with these plugins (version 100, also at the server) in its assets, loaded with PluggingHostProxy. */
    static Activity startGame(final ApkPluggingManager manager, int... ids) throws Exception {
        // uninit first, so that a load from an earlier test cannot count as this one.
        manager.uninitPlugging();
        PluginEntry.calls.clear();
        SdkServer.start();
        // Runs AsyncTasks on the calling thread, so their work is done before the command returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String[] files = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Publishes each plugin at the server as version 100 and names its asset file
            // 360sdk_<id>_100.zip to match, so the asset and the server agree.
            PluginEndpoints.publish(ids[i], 100, TestUtil.pluginZip());
            files[i] = "360sdk_" + ids[i] + "_100.zip";
        }
        Activity game = TestUtil.game(files);
        Matrix2.initInApplication2(game.getApplication());
        Matrix2.setActivity(game, null, false);
        // the game's own load: it ends by telling the main plugin (command 14)
        waitFor(() -> manager.isPluginCanWork() && PluginEntry.calls.contains("14"));
        return game;
    }

    private Object command(int id, Object param) {
        return manager.doPluggingCommand(31, 1, id, param);
    }

    @Test
    public void sessionSavedByCommandsIsReadBackByOthers() {
        // Saving a qid returns it.
        assertEquals("q1", command(20063, "q1"));
        command(20066, "token1");
        command(20079, "nick");
        command(20080, "user");
        // Saving the qid, token, nickname and user name is not enough for 20004 to answer true;
        // that takes the cookie pairs.
        assertEquals(false, command(20004, null));
        // Cookie pairs come in as a String array and are read back joined with "; ".
        command(20061, new String[] {"Q=a", "T=b"});
        assertEquals(true, command(20004, null));
        assertEquals("q1", command(20017, null));
        assertEquals("token1", command(20018, null));
        assertEquals("Q=a; T=b", command(20003, null));
        assertEquals("nick", command(20081, null));
        assertEquals("user", command(20026, null));
        assertEquals(false, command(20082, null));
        // the plugin's own login code reads through AccountBridge
        assertEquals("q1", AccountBridge.getInstance().callback.getQid());
        assertEquals("Q=a; T=b", AccountBridge.getInstance().callback.getCookie());
        // Saving a single pair replaces only Q and keeps T.
        command(20062, "Q=c");
        assertEquals("Q=c; T=b", command(20003, null));

        // With 20073 false the qid leaves the qh_login_state preferences, while the in-memory qid
        // still answers.
        command(20073, false);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("qh_login_state", 0).getString("qid", null));
        assertEquals("q1", command(20017, null));
        // Any parameter that is not a Boolean counts as on, so the next saved qid reaches the
        // preferences again.
        command(20073, "not a boolean: the cache comes back on");
        command(20063, "q2");
        assertEquals("q2", RuntimeEnvironment.getApplication().getSharedPreferences("qh_login_state", 0).getString("qid", null));
        // After 20064, 20004 answers false and the qid reads back as an empty string rather than
        // null.
        command(20064, null);
        assertEquals(false, command(20004, null));
        assertEquals("", command(20017, null));
    }

    @Test
    public void infoUrlsAndAutoLoginSetting() {
        // 20021 formats the version as "V", the name, an underscore and the code.
        assertEquals(SDKVersion.SDK_NEW_VERSION_CODE, command(20002, null));
        assertEquals("V" + SDKVersion.SDK_NEW_VERSION_NAME + "_" + SDKVersion.SDK_NEW_VERSION_CODE, command(20021, null));
        assertTrue(((String) command(20022, null)).endsWith("appid=200001"));
        assertTrue(((String) command(20023, null)).contains("appid=200001"));
        assertTrue(((String) command(20067, null)).endsWith("appid=200001"));
        // The manager's BBS URL and the 20022 answer are the same.
        assertEquals(command(20022, null), manager.getBBSUrl());
        // The auto-login setting reads "1" until 20024 stores a new value.
        assertEquals("1", command(20025, null));
        command(20024, "0");
        assertEquals("0", command(20025, null));
    }

    @Test
    public void loginSwitchAccountAndLogout() throws Exception {
        // 20005 opens the login screen, function code 257.
        command(20005, null);
        Activity login = screen(257);
        click(login, "试玩账号登录");
        waitFor(login::isFinishing);
        // A finished login sends command 8 to the plugin, and later command 15.
        assertTrue(PluginEntry.calls.contains("8"));
        assertEquals(true, command(20004, null));
        // 20027 answers with the session key of the new login.
        assertEquals(LoginState.getSessionKey(), command(20027, null));
        String token = LoginState.getAccessToken();
        assertTrue(LoginEndpoints.isSignedIn(token));
        waitFor(() -> PluginEntry.calls.contains("15"));

        final int[] code = {0};
        // 20020 reaches the game's matrix callback with function code 258.
        CPCallBackMgr.setMatrixCallBack((context, functionCode, data) -> code[0] = functionCode);
        command(20020, null);
        assertEquals(258, code[0]);

        // Logging out with the game activity clears the session at once; the server's sign-out of
        // the old token happens asynchronously.
        command(20028, game);
        assertEquals(false, command(20004, null));
        assertEquals("", command(20017, null));
        waitFor(() -> !LoginEndpoints.isSignedIn(token));
    }

    /** The game's login screen: a wrong password is told and the screen stays; the right one signs in. */
    @Test
    public void accountAndPasswordLoginAnswersTheGame() throws Exception {
        // nanoTime makes the account name unique on a server shared by all tests.
        String account = "player" + System.nanoTime();
        String qid = LoginEndpoints.addAccount(account, "secret", "玩家");
        final String[] result = {null};
        Matrix2.invokeActivity(game, new Intent().putExtra("function_code", 257), data -> result[0] = data);
        Activity login = screen(257);
        // The screen's text fields are taken in layout order: account first, then password.
        EditText[] fields = TestUtil.all(login.getWindow().getDecorView(), EditText.class).toArray(new EditText[0]);
        fields[0].setText(account);
        fields[1].setText("wrong");
        click(login, "登录");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        fields[1].setText("secret");
        click(login, "登录");
        // The right password answers the game with JSON whose data holds qid and access_token.
        waitFor(() -> result[0] != null);
        JSONObject data = new JSONObject(result[0]).getJSONObject("data");
        assertEquals(qid, data.getString("qid"));
        assertEquals(LoginState.getAccessToken(), data.getString("access_token"));
        assertEquals("玩家", command(20081, null));
        // 20019 returns the account name, and the saved cookie holds both Q and T pairs.
        assertEquals(account, command(20019, null));
        assertTrue(((String) command(20003, null)).matches("Q=.+; T=.+"));
    }

    /**
     * WeChat, QQ and Weibo are not installed: each is told, and the same login goes on without them.
     * With QQ, then Weibo, installed, its auth page (271, 272) gets the user's grant and the login
     * signs in as that account.
     */
    @Test
    public void thirdPartyAuthWithoutAndWithTheApp() throws Exception {
        final String[] result = {null};
        Matrix2.invokeActivity(game, new Intent().putExtra("function_code", 257), data -> result[0] = data);
        Activity login = screen(257);
        // Without WeChat, a toast appears, the plugin receives the not-installed message as its
        // last parameter, and a fresh login screen is started.
        click(login, "微信");
        assertEquals("检查微信是否安装", ShadowToast.getTextOfLatestToast());
        assertEquals("未安装微信", PluginEntry.lastParam);
        // Each failed attempt starts a new login screen, which screen(257) runs for the next
        // click.
        login = screen(257);
        click(login, "QQ");
        assertEquals("检查QQ是否安装", ShadowToast.getTextOfLatestToast());
        login = screen(257);
        // Weibo first opens its auth screen, 272, which reports the missing client and returns to
        // the login screen.
        click(login, "微博");
        screen(272);
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
        login = screen(257);
        // The restarted login carries no sf_login_type, and the game's callback has not been
        // answered.
        assertFalse(login.getIntent().hasExtra("sf_login_type"));
        assertNull(result[0]);
        for (String app : new String[] {"com.tencent.mobileqq", "com.sina.weibo"}) {
            boolean qq = app.contains("qq");
            // For QQ the login screen from the last failure is reused; Weibo's turn needs a new
            // invokeActivity, because the QQ login has already answered the game.
            if (!qq) {
                Matrix2.invokeActivity(game, new Intent().putExtra("function_code", 257), data -> result[0] = data);
                login = screen(257);
            }
            PackageInfo installed = new PackageInfo();
            installed.packageName = app;
            // Registering the package in Robolectric's package manager lets the installed-app
            // check pass.
            shadowOf(game.getPackageManager()).installPackage(installed);
            result[0] = null;
            click(login, qq ? "QQ" : "微博");
            // The auth page runs, hands back to a login screen, and then the game's callback
            // receives the login.
            screen(qq ? 271 : 272);
            screen(257);
            waitFor(() -> result[0] != null);
            assertEquals(LoginState.getQid(), new JSONObject(result[0]).getJSONObject("data").getString("qid"));
            // The account name is "qq_" plus the QQ openid, or "weibo_" plus the Weibo uid.
            assertEquals(qq ? "qq_" + QqAuthHelper.getOpenId() : "weibo_" + AccessTokenKeeper.readAccessToken(game).getUid(),
                    command(20019, null));
            assertEquals(qq ? "qq用户" : "weibo用户", command(20081, null));
        }
    }

    @Test
    public void pluginResultsReachTheirCallbacks() {
        final String[] got = {null, null};
        IDispatcherCallback login = data -> got[0] = data;
        IDispatcherCallback cp = data -> got[1] = data;
        // 20065 takes its list as callback then data, and 20034 takes data then callback; both
        // call the callback with the data.
        command(20065, new ArrayList<Object>(Arrays.asList(login, "{\"errno\":0}")));
        command(20034, new ArrayList<Object>(Arrays.asList("paid", cp)));
        assertEquals("{\"errno\":0}", got[0]);
        assertEquals("paid", got[1]);
        // a screen forwarded to the plugin (cloud gaming) keeps its callback under the key the plugin asks for
        Intent forwarded = new Intent();
        // forward stores cp under a key that it writes into the callback_key extra, and 20033
        // answers true only for that key.
        ForwardDispatcher.forward(game, forwarded, cp);
        int key = forwarded.getIntExtra("callback_key", 0);
        assertEquals(true, command(20033, key));
        assertEquals(false, command(20033, key + 1));
    }

    @Test
    public void pagesOpenInTheSdkScreens() throws Exception {
        // 20007 and 20014 both open the web page screen 2049 with the URL as page_url.
        command(20007, "https://page.example/a");
        assertEquals("https://page.example/a", screen(2049).getIntent().getStringExtra("page_url"));
        command(20014, "https://page.example/b");
        assertEquals("https://page.example/b", screen(2049).getIntent().getStringExtra("page_url"));
        command(20039, null);
        screen(1037);
        command(20040, null);
        // 20040 opens 2091 with the signing title; with no login there is no sign URL, so the page
        // closes once the looper idles.
        Activity sign = screen(2091);
        assertEquals("支付宝签约", sign.getIntent().getStringExtra("WEBVIEW_LAYER_EXTRA_TITLE"));
        idle();
        assertTrue("no login, no sign URL: the page closes", sign.isFinishing());
        logInByCommands();
        command(20040, null);
        sign = screen(2091);
        idle();
        WebView web = TestUtil.find(sign.getWindow().getDecorView(), WebView.class, w -> true);
        // After a login, the URL the page loads is fetched from the server, and its content shows
        // a completed signing.
        assertTrue(HttpFetcher.getInstance(game).fetch(shadowOf(web).getLastLoadedUrl()).contains("签约成功"));
        command(20040, null);
        sign = screen(2091);
        idle();
        assertTrue("this user has signed: no sign URL", sign.isFinishing());
        // 20015 shows a view with a close text in the game's own window.
        command(20015, null);
        waitFor(() -> TestUtil.all(game.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> "关闭".equals(t.getText().toString())));
    }

    @Test
    public void hostServices() throws Exception {
        // 20029 shows its parameter as a toast.
        command(20029, "来自插件");
        assertEquals("来自插件", ShadowToast.getTextOfLatestToast());

        // One cached background process is offered; cleaning with the game activity clears it, and
        // the toast reports a count of 1.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other", 2, new String[] {"com.other"});
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other));
        command(20016, game);
        assertEquals("已清理1个后台应用", ShadowToast.getTextOfLatestToast());

        command(20030, null);
        String qid = logInByCommands();
        android.content.SharedPreferences messages = game.getSharedPreferences("qh_system_messages", 0);
        final String[] quit = {null};
        long id = CallbackStore.register(data -> quit[0] = data);
        // 20069 passes quitData to the callback registered under callback_id; no system message
        // has been saved yet.
        command(20069, new Intent().putExtra("callback_id", id).putExtra("quitData", "{\"which\":\"continue\"}"));
        assertEquals("{\"which\":\"continue\"}", quit[0]);
        assertNull(messages.getString(qid, null));
        // 20031 fetches system messages asynchronously and saves them in qh_system_messages under
        // the qid.
        command(20031, null);
        waitFor(() -> messages.getString(qid, "").contains("欢迎"));

        final boolean[] diagnosed = {false};
        // 20071 notifies every registered DiagnoseListener.
        ListenerRegistry.getInstance().register((DiagnoseListener) () -> diagnosed[0] = true);
        command(20071, null);
        waitFor(() -> diagnosed[0]);

        // 20042 passes its parameter on to the plugin as command 50062.
        command(20042, "open_gift");
        assertEquals("50062", PluginEntry.calls.get(PluginEntry.calls.size() - 1));
        assertEquals("open_gift", PluginEntry.lastParam);
    }

    /** The plugin's login saves the session in the host. */
    private String logInByCommands() {
        // nanoTime keeps the qid unique, and the token and cookie are built from it.
        String qid = "q" + System.nanoTime();
        command(20063, qid);
        command(20066, "token-" + qid);
        command(20062, "Q=u" + qid + "; T=t" + qid);
        return qid;
    }

    /** The SDK screen started last, which must be the page for functionCode, running. */
    private Activity screen(int functionCode) {
        // Idling first lets any posted start of an activity happen.
        idle();
        // getNextStartedActivity consumes the recorded intent, so each call sees the next screen
        // in order.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", started);
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(functionCode, started.getIntExtra("function_code", 0));
        return Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
    }

    private static void click(Activity screen, String text) {
        // Matches a clickable TextView whose text is exactly the label; a Button is a TextView, so
        // buttons match too.
        TextView view = TestUtil.find(screen.getWindow().getDecorView(), TextView.class,
                v -> text.equals(v.getText().toString()) && v.isClickable());
        assertNotNull("no button " + text, view);
        view.performClick();
        idle();
    }

    /**
     * Runs the tasks already posted to the main looper, such as clicks and activity starts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
