/*
 * Walks the real-name flow under Robolectric against a local SdkServer. The server publishes
 * plugin 1 at version 100 and the same zip is written to the download folder under the matching
 * name 360sdk_1_100.zip; once the plugin can work, login state is set and plugin commands go
 * through ApkPluggingManager. Helper status asks the host for function 2052 and returns the status
 * string. Helper page waits for the started page, builds it and returns its form.
 * PluginEndpoints.authLogin and authPay set the gate modes the server reports, and tearDown puts
 * them back to 0 and unloads the plugging manager.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static com.qihoo.gamecenter.sdk.TestUtil.pluginZip;
import static com.qihoo.gamecenter.sdk.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.sdkplugging.download.PluginPathUtil;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.plugin.PluginEntry;

import java.io.File;
import java.io.FileOutputStream;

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

/** The real-name status (2052) and the gates the plugin asks for: 20037 at login, 20041 before pay. */
@RunWith(RobolectricTestRunner.class)
public class RealNameGatesTest {

    private final ApkPluggingManager manager = ApkPluggingManager.getInstance();
    /**
     * A fresh user id per run, so the server holds no registration for it and the first status is
     * "0".
     */
    private final String qid = "rn" + System.nanoTime();
    private Activity game;

    @After
    public void tearDown() {
        // The gate modes are static, so they are cleared here to keep them from reaching later
        // tests.
        PluginEndpoints.authLogin = PluginEndpoints.authPay = 0;
        manager.uninitPlugging();
    }

    private String status() throws Exception {
        // A one-slot array lets the callback lambda store the answer; the wait ends as soon as the
        // slot is non-null.
        final String[] answer = {null};
        Intent intent = new Intent().putExtra("function_code", 2052)
                .putExtra("access_token", LoginState.getAccessToken()).putExtra("qihoo_user_id", qid);
        Matrix2.dispatchFunction(game, intent, data -> answer[0] = data);
        waitFor(() -> answer[0] != null);
        assertEquals(0, new JSONObject(answer[0]).getInt("error_code"));
        // The status is read from content.ret[0]; a non-zero error_code fails the test before this
        // line.
        return new JSONObject(answer[0]).getJSONObject("content").getJSONArray("ret").getJSONObject(0).getString("status");
    }

    /** The real-name page the gate started, once its switch check is answered; its form. */
    private ViewGroup page(int smrzCode) throws Exception {
        Intent[] next = {null};
        // getNextStartedActivity removes the intent it returns, so the check on next[0] comes
        // first and stops a later poll from taking a second one.
        waitFor(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent started = next[0];
        assertEquals(260, started.getIntExtra("function_code", 0));
        // The page's mode must equal the gate mode asked for: 1 for the login gate's first-time
        // mode and 2 for every time.
        assertEquals(smrzCode, started.getIntExtra("smrzCode_", -1));
        Activity page = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The form counts as ready only when the layout holds exactly one shown child, that is,
        // after the switch check has been answered.
        waitFor(() -> layout.getChildCount() == 1 && layout.getChildAt(0).isShown());
        return (ViewGroup) layout.getChildAt(0);
    }

    @Test
    public void statusAndGates() throws Exception {
        SdkServer.start();
        PluginEndpoints.publish(1, 100, pluginZip());
        PluginEndpoints.authLogin = 1;
        PluginEndpoints.authPay = 2;
        // AsyncTasks run at once on the calling thread, so network tasks finish inside the call
        // that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FileOutputStream out = new FileOutputStream(new File(PluginPathUtil.getApkSavePath(game), "360sdk_1_100.zip"));
        out.write(pluginZip());
        out.close();
        Matrix2.initInApplication2(game.getApplication());
        Matrix2.setActivity(game, null, false);
        waitFor(manager::isPluginCanWork);
        // Cleared after the plugin starts, so the later check for "22" sees only commands sent
        // during this test.
        PluginEntry.calls.clear();
        LoginState.setQid(qid);
        LoginState.setAccessToken("token-" + qid);
        LoginState.saveCookie("Q=u" + qid + "; T=t" + qid);
        assertEquals("0", status());

        // the login plugin's gate, first time (1): the page, closed
        manager.doPluggingCommand(31, 1, 20068, null);
        // Child 4 of the form closes the page without registering.
        page(1).getChildAt(4).performClick();

        // pay, every time (2): the page opens; command 22 only once it is closed
        manager.doPluggingCommand(31, 1, 20041, null);
        ViewGroup form = page(2);
        // While the pay gate's page is open, command 22 must not have reached the plugin.
        assertFalse(PluginEntry.calls.contains("22"));
        form.getChildAt(4).performClick();
        waitFor(() -> PluginEntry.calls.contains("22"));

        // login, every time (2): not registered at the server, so the page opens; a minor registers
        manager.doPluggingCommand(31, 1, 20037, 2);
        form = page(2);
        ((EditText) form.getChildAt(1)).setText("李小明");
        ((EditText) form.getChildAt(2)).setText("110105201501010017");
        // Child 3 submits the name in child 1 and the ID number in child 2.
        form.getChildAt(3).performClick();
        // The page finishing marks a completed submit, so the status below is read after the
        // registration.
        waitFor(((Activity) form.getContext())::isFinishing);
        assertEquals("1", status());
        // registered now: the status (1, minor) asks for no page
        manager.doPluggingCommand(31, 1, 20037, 2);
        // The extra status round trip and the idling below give the gate time to act before
        // checking that it started nothing.
        status();
        // Nothing signals that no page will come, so the main looper is idled 30 times with 10 ms
        // pauses, about 300 ms in all.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
