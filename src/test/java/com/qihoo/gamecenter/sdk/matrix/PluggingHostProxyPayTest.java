/*
 * Sends pay commands to the host through ApkPluggingManager.doPluggingCommand, with the game
 * started by PluggingHostProxyTest.startGame and plugin 1 loaded, and checks the result each pay
 * path sends back to the plugin. answer waits until PluginEntry.calls holds the expected plugin
 * command, asserts that it is the last one, and returns PluginEntry.lastParam, so each command
 * must be checked before the next is sent. tearDown drops the game's assets and uninits the
 * manager so the next load starts fresh.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static com.qihoo.gamecenter.sdk.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.pay.bank.PayBankHelper;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.plugin.PluginEntry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pay commands a plugin sends the host (doPluggingCommand(31, 1, ...)) and the answers it gets back. */
@RunWith(RobolectricTestRunner.class)
public class PluggingHostProxyPayTest {
    /**
     * A singleton shared with the other plugging tests, which is why tearDown uninits it.
     */
    private final ApkPluggingManager manager = ApkPluggingManager.getInstance();

    @After
    public void tearDown() {
        TestUtil.GameActivity.assets = null;
        manager.uninitPlugging();
    }

    @Test
    public void payCommandsReachTheSdksAndTheirAnswersGoBackToThePlugin() throws Exception {
        Activity game = PluggingHostProxyTest.startGame(manager, 1);
        // Clearing the calls after the load keeps the load's own commands from satisfying the
        // waits below.
        PluginEntry.calls.clear();
        // Each pay command's result reaches the plugin as its own command number: 12 here, then
        // 13, 24 and 50005.
        command(20006, new JSONObject().put("params", "transid=T1&appid=A1").put("paytype", 403).put("angent_id", "A1"));
        JSONObject iapppay = (JSONObject) answer("12");
        assertEquals(2, iapppay.getInt("resultCode"));
        assertEquals("用户取消支付", iapppay.getString("resultInfo"));

        command(20008, "out_trade_no=\"7000001\"&total_fee=\"6.00\"");
        assertTrue(((String) answer("13")).startsWith("resultStatus={6001};"));

        // plugin_activity hands the game activity to the pay path, so the screens it opens start
        // from the game.
        command(20049, new JSONObject().put("pay_params", "mhtOrderNo=7000001\\&mhtOrderAmt=600").put("plugin_activity", game));
        assertEquals("02", new JSONObject((String) answer("24")).getString("respCode"));

        command(20048, new JSONObject().put("token_id", "t1").put("paytype", "30").put("angent_id", "a2")
                .put("agent_billid", "b3").put("plugin_activity", game));
        // The pay activity is started for result with HPlugin.REQUEST_CODE, and its params extra
        // joins token, agent id, bill id and pay type with commas, in that order.
        assertEquals(HPlugin.REQUEST_CODE, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertEquals("t1,a2,b3,30", shadowOf(game).getNextStartedActivity().getStringExtra("params"));

        // This command only marks the bank cards for reloading and sends nothing back.
        command(20038, null);
        assertTrue("bank cards to reload", PayBankHelper.isBankRefresh());

        command(20035, new Intent());
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
        // Running the started screen finishes it, and its result goes back to the plugin as
        // command 50005 with the extra set to "null".
        Robolectric.buildActivity(ContainerActivity.class, page).setup();
        assertEquals("null", ((Intent) answer("50005")).getStringExtra("main_plugin_wallet_pay_result"));
        // Command 23 reaches the plugin immediately before 50005.
        assertEquals(PluginEntry.calls.indexOf("50005") - 1, PluginEntry.calls.indexOf("23"));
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
}
