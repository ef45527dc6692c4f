/*
 * Drives ApkPluggingManager through a whole start in a Robolectric game activity. TestUtil.game
 * builds the activity with files under 360plugin/ in its assets, and the manager copies and scans
 * them, applies the config from SdkServer and loads the plugin, which resolves to PluginEntry.
 * PluginEntry's calls list records what the host asked. The manager is a singleton, so setUp and
 * tearDown both call uninitPlugging and setUp clears PluginEntry.calls. hostPcb logs each command
 * sent to the host as src>cmd:param, and reported() checks QHStatAgent events newer than a
 * snapshot taken in setUp.
 */
package com.qihoo.sdkplugging.host;

import static com.qihoo.gamecenter.sdk.TestUtil.pluginZip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.bridge.AccountBridge;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdkplugging.biz.pluginconf.PluginLoginOffReceiver;
import com.qihoo.sdkplugging.download.PluginPathUtil;
import com.qihoo.sdkplugging.download.PluginSignChecker;
import com.qihoo.sdkplugging.host.activity.HostProxyActivity;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;
import com.qihoo.sdkplugging.host.service.CommonHostProxyService;
import com.qihoo.sdkplugging.plugin.PluginEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PluginEndpoints;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ApkPluggingManagerTest {

    /**
     * The shared singleton; its state survives between tests unless uninitPlugging clears it.
     */
    private final ApkPluggingManager manager = ApkPluggingManager.getInstance();
    private final List<String> host = new ArrayList<String>();
    /**
     * Activity parameters are logged as "activity" so entries compare as strings; only command
     * 20017 gets an answer, the value AccountBridge's getQid returns in the command test.
     */
    private final PluggingCommandCallback hostPcb = new PluggingCommandCallback() {
        @Override
        public Object doPluggingCommand(Integer dst, Integer src, Integer cmd, Object param) {
            host.add(src + ">" + cmd + ":" + (param instanceof Activity ? "activity" : param));
            return cmd == 20017 ? "qid-7" : null;
        }
    };
    /**
     * Set by the load callback passed in start(), which waits on it.
     */
    private boolean finished;
    private String initJson;
    private Activity activity;
    /**
     * Snapshot of the agent's events at setUp; reported() stops scanning at its last entry.
     */
    private List<Map<String, String>> eventsBefore;

    @Before
    public void setUp() throws Exception {
        manager.uninitPlugging();
        PluginEntry.calls.clear();
        eventsBefore = QHStatAgent.events();
        SdkServer.start();
    }

    @After
    public void tearDown() {
        // Clears the static asset setting on TestUtil.GameActivity so it does not carry into the
        // next test.
        TestUtil.GameActivity.assets = null;
        manager.uninitPlugging();
    }

    /** The game starts with 360plugin/360sdk_1_100.zip in its assets; the cloud lists that plugin. */
    private void startWithPlugin() throws Exception {
        // The cloud config lists the same id and version as the asset file name.
        PluginEndpoints.publish(1, 100, pluginZip());
        start("360sdk_1_100.zip", "readme.txt");
    }

    /** Starts the plugin system in a game whose assets hold these files in 360plugin/. */
    private void start(String... assetFiles) throws Exception {
        activity = TestUtil.game(assetFiles);
        assertTrue(manager.initApkPluggingManager(activity, hostPcb, new ApkPluggingManager.LoadPluggingCallBack() {
            @Override
            public void onLoadFinish() {
                finished = true;
            }

            @Override
            public void onLoadInitData(String jsonString) {
                initJson = jsonString;
            }
        }));
        // A second init while the first is still loading is refused with false.
        assertFalse("one init at a time", manager.initApkPluggingManager(activity, hostPcb, null));
        // Each pass drains the main looper and sleeps 10 ms so background loading can move on;
        // 1000 passes cap the wait at roughly ten seconds of sleep before finished is asserted.
        for (int i = 0; i < 1000 && !finished; i++) {
            idle();
        }
        assertTrue(finished);
        // One more pass drains tasks queued after onLoadFinish ran.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the event was reported since the test began (the agent keeps only the last events). */
    private boolean reported(String eventId) {
        List<Map<String, String>> events = QHStatAgent.events();
        // Events are compared by identity, so only entries added after the snapshot's newest one
        // are scanned; with no snapshot the last entry is null and the whole list is scanned.
        Map<String, String> last = eventsBefore.isEmpty() ? null : eventsBefore.get(eventsBefore.size() - 1);
        for (int i = events.size() - 1; i >= 0 && events.get(i) != last; i--) {
            if (eventId.equals(events.get(i).get("_id"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initCopiesScansConfiguresAndLoadsTheAssetPlugin() throws Exception {
        startWithPlugin();
        assertTrue(new File(PluginPathUtil.getApkSavePath(activity), "360sdk_1_100.zip").isFile());
        ApkPluggingNameItem local = (ApkPluggingNameItem) manager.mPluginInfo.mAllLocalPluginList.get(0);
        assertEquals(1, manager.mPluginInfo.mAllLocalPluginList.size());
        assertEquals(100, local.mPluginVersion);
        assertTrue("cloud config applied", local.configInNet);
        assertTrue(initJson.contains("\"module_id\":1"));
        assertEquals(1, manager.mPluginInfo.mAssetPluginList.size());
        // The exact order of calls the plugin saw during load: init, then commands 16, 17 and 7.
        assertEquals("[init, 16, 17, 7]", PluginEntry.calls.toString());
        assertEquals(2, local.mErrPluginStatus);
        assertEquals(0, manager.mPluginInfo.mPluginInitErrCode);
        assertTrue(manager.isPluginCanWork());
        assertEquals(100, manager.getMainPluginV());
        assertTrue(reported("360sdk_plugin_item_init"));
        assertTrue(reported("360sdk_plugin_conf_loaded"));
    }

    @Test
    public void aPluginFailingItsVersionCheckFallsBackToTheNextLowerVersion() throws Exception {
        PluginEndpoints.publish(1, 200, pluginZip());
        // the plugin in 360sdk_1_200.zip answers command 16 with version 100
        start("360sdk_1_100.zip", "360sdk_1_200.zip");
        // Version 200 is tried first; its check fails because PluginEntry answers 16 with 100, so
        // the loader moves to version 100, which passes and gets 17 and 7.
        assertEquals("[init, 16, init, 16, 17, 7]", PluginEntry.calls.toString());
        for (Object item : manager.mPluginInfo.mAllLocalPluginList) {
            ApkPluggingNameItem local = (ApkPluggingNameItem) item;
            // The failed 200 item ends with status 1 and the working 100 item with status 2.
            assertEquals(local.mPluginVersion == 200 ? 1 : 2, local.mErrPluginStatus);
        }
        assertTrue(manager.isPluginCanWork());
        assertEquals(100, manager.getMainPluginV());
    }

    @Test
    public void anUnsignedPluginZipFailsTheSignCheck() throws Exception {
        // The zip is written under the plugin file naming; checkSign gives 2 for this unsigned
        // file.
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "360sdk_2_100.zip");
        FileOutputStream out = new FileOutputStream(zip);
        out.write(pluginZip());
        out.close();
        assertEquals(2, PluginSignChecker.checkSign(RuntimeEnvironment.getApplication(), zip.getAbsolutePath()));
    }

    @Test
    public void withoutMainPluginInitEndsWithTipErrorInfoAndNoWorkingPlugin() throws Exception {
        // Only a text file is in the assets, so main plugin id 1 cannot be found.
        start("readme.txt");
        assertTrue(reported("360sdk_asset_main_plugin_missing"));
        assertEquals(3, manager.mPluginInfo.mPluginInitErrCode);
        assertFalse(manager.isPluginCanWork());
        assertTrue(ApkPluggingManager.getInitErrorInfo().contains("无可运行插件(ID:1)"));
        // With no working plugin the account callback stays unset and even 20045, which the
        // manager answers itself after a good start, gives null.
        assertNull(AccountBridge.getInstance().callback);
        assertNull(manager.doPluggingCommand(31, 1, 20045, null));
    }

    @Test
    public void pluginInfoListsThePluginsOnlyInTheAppTheCodeNames() throws Exception {
        startWithPlugin();
        assertNull("a game gets nothing", manager.getPluginInfomation(new ArrayList()));
        // Setting the installed package's label to this value is what lets the call fill the
        // lines.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.nonLocalizedLabel = "360手游SDK";
        ArrayList lines = new ArrayList();
        assertNotNull(manager.getPluginInfomation(lines));
        String text = lines.toString();
        assertTrue(text, text.contains("内置插件(1)：360sdk_1_100.zip"));
        assertTrue(text, text.contains("已下载插件(1)：360sdk_1_100.zip，检测结果：正常"));
        assertTrue(text, text.contains("工作插件(1)：360sdk_1_100.zip，状态：工作中"));
    }

    @Test
    public void commandsAreAnsweredByTheManagerOrRoutedToHostAndPlugin() throws Exception {
        startWithPlugin();
        // Command 20013 returns true for 1 and false for 5 after this start.
        assertEquals(true, manager.doPluggingCommand(31, 2, 20013, 1));
        assertEquals(false, manager.doPluggingCommand(31, 2, 20013, 5));
        // 20045, 20046 and 20074 are answered by the manager itself with version name, version
        // code and init JSON; none of them shows up in the host log.
        assertEquals(SDKVersion.SDK_NEW_VERSION_NAME, manager.doPluggingCommand(31, 2, 20045, null));
        assertEquals(SDKVersion.SDK_NEW_VERSION_CODE, manager.doPluggingCommand(31, 2, 20046, null));
        assertEquals(manager.getInitJsonString(), manager.doPluggingCommand(31, 2, 20074, null));
        // account reads from login code go to the host as commands
        assertEquals("qid-7", AccountBridge.getInstance().callback.getQid());
        // any other command goes to the host, and the host's reply goes back to its sender
        manager.doPluggingCommand(31, 1, 20005, "login");
        // Only the getQid read (20017) and the forwarded 20005 reached hostPcb, each tagged with
        // sender 1.
        assertEquals("[1>20017:null, 1>20005:login]", host.toString());
        // Host-to-plugin calls reach PluginEntry.doPluggingCommand, which logs 23 and keeps the
        // parameter.
        manager.doPluginCommandFormHostToCurPlugin(23, "paid?");
        assertEquals("23", PluginEntry.calls.get(PluginEntry.calls.size() - 1));
        assertEquals("paid?", PluginEntry.lastParam);
    }

    @Test
    public void floatWindowPositionAndOpenReachThePlugin() throws Exception {
        startWithPlugin();
        // The static position is what command 20078 returns to the plugin.
        ApkPluggingManager.setFloatWindowPosition(2);
        assertEquals(2, manager.doPluggingCommand(31, 1, 20078, null));
        // The open is delivered through the main looper, so the plugin logs 50033 only after
        // idle(), with the activity as its parameter.
        ApkPluggingManager.openFloatWindow(activity);
        idle();
        assertEquals("50033", PluginEntry.calls.get(PluginEntry.calls.size() - 1));
        assertTrue(PluginEntry.lastParam == activity);
    }

    @Test
    public void pluginScreenAndServiceRunInTheHostProxies() throws Exception {
        startWithPlugin();
        Bundle open = new Bundle();
        open.putInt("PROXY.ACTIVITY_OPEN_PLUGGING_ID", 1);
        open.putInt("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 2);
        // Command 20000 returns 1 and starts HostProxyActivity with an intent carrying the
        // bundle's view type.
        assertEquals(1, manager.doPluggingCommand(31, 1, 20000, open));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HostProxyActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent runs the proxy, which creates a PluginEntry.Screen
        // whose text shows view type 2 read from that intent.
        Activity screen = Robolectric.buildActivity(HostProxyActivity.class, started).setup().get();
        TextView view = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("plugin view 2", view.getText().toString());

        assertEquals(1, manager.doPluggingCommand(31, 1, 20001, null));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(CommonHostProxyService.class.getName(), service.getComponent().getClassName());
        // Starting the service reaches PluginEntry.Worker through the host proxy service.
        Robolectric.buildService(CommonHostProxyService.class, service).create().startCommand(0, 1);
        assertTrue(PluginEntry.calls.contains("service"));
    }

    @Test
    public void logoutBroadcastBecomesHostCommand20028() throws Exception {
        startWithPlugin();
        PluginLoginOffReceiver.registerReceiver(activity.getApplicationContext(), new PluginLoginOffReceiver());
        // sent without login_off_from, as the plugin may
        activity.sendBroadcast(new Intent("360sdk_plugin_action_login_off_tag"));
        idle();
        // The receiver turns the broadcast into host command 20028 sent from 31 with an Activity
        // parameter.
        assertTrue(host.toString(), host.contains("31>20028:activity"));
    }

    @Test
    public void uninitShutsThePluginsDown() throws Exception {
        startWithPlugin();
        manager.uninitPlugging();
        assertEquals("uninit", PluginEntry.calls.get(PluginEntry.calls.size() - 1));
        assertFalse(manager.isPluginCanWork());
        assertNull(AccountBridge.getInstance().callback);
        assertNull(ApkPluggingManager.getInitErrorInfo());
        assertNull(manager.getWorkActivity());
        // A command meant for the plugin now gets null.
        assertNull(manager.doPluggingCommand(1, 31, 50033, activity));
    }
}
