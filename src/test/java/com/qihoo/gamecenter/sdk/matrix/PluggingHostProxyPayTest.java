package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.plugin.PluginEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PluginEndpoints;
import server.SdkServer;

/** The pay commands a plugin sends the host (doPluggingCommand(31, 1, ...)) and the answers it gets back. */
@RunWith(RobolectricTestRunner.class)
public class PluggingHostProxyPayTest {
    private final ApkPluggingManager manager = ApkPluggingManager.getInstance();

    @After
    public void tearDown() {
        PluggingHostProxyTest.GameActivity.assets = null;
        manager.uninitPlugging();
    }

    @Test
    public void j7PayCommandsReachTheSdksAndTheirAnswersGoBackToThePlugin() throws Exception {
        Activity game = startWithMainPlugin();
        command(20006, new JSONObject().put("params", "transid=T1&appid=A1").put("paytype", 403).put("angent_id", "A1"));
        JSONObject iapppay = (JSONObject) answer("12");
        assertEquals(2, iapppay.getInt("resultCode"));
        assertEquals("用户取消支付", iapppay.getString("resultInfo"));

        command(20008, "out_trade_no=\"7000001\"&total_fee=\"6.00\"");
        assertTrue(((String) answer("13")).startsWith("resultStatus={6001};"));

        command(20049, new JSONObject().put("pay_params", "mhtOrderNo=7000001\\&mhtOrderAmt=600").put("plugin_activity", game));
        assertEquals("02", new JSONObject((String) answer("24")).getString("respCode"));

        command(20048, new JSONObject().put("token_id", "t1").put("paytype", "30").put("angent_id", "a2")
                .put("agent_billid", "b3").put("plugin_activity", game));
        assertEquals(HPlugin.REQUEST_CODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertEquals("t1,a2,b3,30", shadowOf(game).getNextStartedActivity().getStringExtra("params"));

        command(20035, new Intent());
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(ContainerActivity.class, page).setup();
        assertEquals("null", ((Intent) answer("50005")).getStringExtra("main_plugin_wallet_pay_result"));
        assertEquals(PluginEntry.calls.indexOf("50005") - 1, PluginEntry.calls.indexOf("23"));
    }

    private Activity startWithMainPlugin() throws Exception {
        manager.uninitPlugging();
        SdkServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk));
        PluginEndpoints.publish(1, 100, pluginZip());
        out.putNextEntry(new ZipEntry("assets/360plugin/360sdk_1_100.zip"));
        out.write(pluginZip());
        out.close();
        PluggingHostProxyTest.GameActivity.assets = new AssetManager();
        PluggingHostProxyTest.GameActivity.assets.addAssetPath(apk.getAbsolutePath());
        Activity game = Robolectric.buildActivity(PluggingHostProxyTest.GameActivity.class).setup().get();
        Matrix2.setActivity(game, null, false);
        final boolean[] loaded = {false};
        manager.initApkPluggingManager(game, new PluggingHostProxy(game), new ApkPluggingManager.LoadPluggingCallBack() {
            @Override
            public void onLoadFinish() {
                loaded[0] = true;
            }

            @Override
            public void onLoadInitData(String json) {
            }
        });
        waitFor(() -> loaded[0] && manager.isPluginCanWork());
        PluginEntry.calls.clear();
        return game;
    }

    private Object command(int id, Object param) {
        return manager.doPluggingCommand(31, 1, id, param);
    }

    /** What the plugin got with command cmd, its last command. */
    private static Object answer(final String cmd) throws Exception {
        waitFor(() -> PluginEntry.calls.contains(cmd));
        assertEquals(cmd, PluginEntry.calls.get(PluginEntry.calls.size() - 1));
        return PluginEntry.lastParam;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static byte[] pluginZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[] {1, 2, 3});
        zip.close();
        return bytes.toByteArray();
    }
}
