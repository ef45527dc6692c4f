/*
 * Opens account-setting screens of ContainerActivity by the account_setting extra against a local
 * SdkServer. The pay_pwd screen must copy the server's password switch and limit into preferences.
 * Its set-password row must open a second dialog whose positive button stores the typed password
 * at the server and turns the switch on. The recharge screen must show its text.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.TestUtil;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;

import static com.qihoo.gamecenter.sdk.pay.view.PayScreensTest.shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.PayScreenEndpoints;
import server.QcoinEndpoints;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayPwdManageViewTest {

    /**
     * Builds and sets up the page, then idles the main looper once so results posted by its tasks
     * are applied before callers read preferences or dialogs.
     */
    private static ContainerActivity open(String page, String qid) {
        Intent intent = new Intent().putExtra("account_setting", page).putExtra("qihoo_user_id", qid)
                .putExtra("access_token", "token-" + qid);
        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void settingsLoadTheStateTheirRowSetsThePasswordRechargeShowsItsText() throws Exception {
        SdkServer.start();
        // AsyncTasks run inline, so server calls finish within setup and clicks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String qid = TestUtil.logIn();
        // The limit set here is the 50000 expected in preferences below.
        PayScreenEndpoints.limits.put(qid, 50000L);

        ContainerActivity page = open("pay_pwd", qid);
        assertEquals(0, PrefsUtil.getInt(page, "pay_pwd_switch"));
        assertEquals(true, PrefsUtil.getBoolean(page, "pay_pwd_limit_switch"));
        assertEquals(50000L, PrefsUtil.getLong(page, "pay_pwd_limit", 0, PrefsUtil.DEFAULT_FILE));
        // Kept so the next dialog can be shown to be a new one.
        AlertDialog manager = ShadowAlertDialog.getLatestAlertDialog();

        ((View) shown(page.getWindow().getDecorView(), "设置手机支付密码").getParent()).performClick();
        AlertDialog set = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(manager, set);
        ((EditText) shadowOf(set).getView()).setText("246810");
        set.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted result of the save reach the server account and preferences.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("246810", QcoinEndpoints.account(qid).mobilePwd);
        assertEquals(1, PrefsUtil.getInt(page, "pay_pwd_switch"));

        assertNotNull(shown(
                open("recharge", qid).getWindow().getDecorView(), "这里是账户充值页面"));
    }
}
