/*
 * Drives the real-name registration page from opening to finish. open builds a ContainerActivity
 * for function code 260 with a callback registered in CallbackStore. waitForAnswer spins the main
 * looper until the request's progress view leaves the layout, and submit fills in and clicks the
 * form by child position. SdkServer must be running and LoginState must hold the qid and token
 * before the first open, because both the page's switch check and its submission go to that
 * server. The test covers server validation messages, success with its stored and logged data, and
 * a mode that cannot be dismissed.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.LoginState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.RealNameEndpoints;
import server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RealNameRegisterTest {

    /**
     * Every string the page hands back to its callback, in order; the success path expects exactly
     * one null.
     */
    private final List<String> results = new ArrayList<String>();

    /** The page as the real-name gates open it (function_code 260), once the switch check is answered. */
    private ContainerActivity open(int smrzCode) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("function_code", 260);
        intent.putExtra("qihoo_user_id", "5001");
        // smrzCode_ sets how strict the page is: with 2 the user may leave, while with 3 back is
        // refused and the close control is missing, as the test checks.
        intent.putExtra("smrzCode_", smrzCode);
        intent.putExtra("smrzCode_style", 0);
        intent.putExtra("callback_id", CallbackStore.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        }));
        // setup runs create, start and resume, so the page sends its switch check at once;
        // waitForAnswer then lets that answer arrive before the form is used.
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        waitForAnswer(page);
        return page;
    }

    /** Runs the main looper until the request's progress is gone. */
    private static void waitForAnswer(ContainerActivity page) throws InterruptedException {
        ViewGroup layout = layout(page);
        // i == 0 forces at least one pass even when the layout holds only the form, since the
        // progress view may not be added yet; 500 rounds of 10 ms cap the wait at about five
        // seconds.
        for (int i = 0; i < 500 && (layout.getChildCount() > 1 || i == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static ViewGroup layout(ContainerActivity page) {
        // The page's root layout is the first child of android.R.id.content; while a request runs
        // it holds more than one child.
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void submit(ContainerActivity page, String name, String id) throws InterruptedException {
        // The form's children are taken by position (1 name, 2 ID number, 3 submit), so any change
        // to the layout shifts these indexes.
        ViewGroup form = (ViewGroup) layout(page).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText(name);
        ((EditText) form.getChildAt(2)).setText(id);
        form.getChildAt(3).performClick();
        waitForAnswer(page);
    }

    @Test
    public void switchCheckSubmitAndBack() throws Exception {
        // The server and the login state must be ready before open, because the page's first
        // request uses this qid and token.
        SdkServer.start();
        LoginState.init(RuntimeEnvironment.getApplication());
        LoginState.setQid("5001");
        LoginState.setAccessToken("rn-token");

        ContainerActivity page = open(2);
        // The form is shown only once the switch check has answered that real-name entry is on.
        assertEquals(View.VISIBLE, layout(page).getChildAt(0).getVisibility());

        // an empty name, a bad check character: the server's message, and the form stays
        submit(page, "", "11010519491231002X");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // This ID number has a wrong final check character, so the server rejects it and the page
        // keeps the form open.
        submit(page, "张三", "110105194912310021");
        assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        // A lowercase x as the check character is accepted; the copy the server registers is
        // uppercased.
        submit(page, "张三", "11010519491231002x");
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        // On success the page finishes with result code 103 and the callback gets null once;
        // "[null]" is the list's text for that single null entry.
        assertEquals(103, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        assertEquals("[null]", results.toString());
        assertEquals("11010519491231002X", RealNameEndpoints.registered.get("5001"));
        // Scans every captured log line so that neither the entered name nor the raw ID number
        // appears in any of them.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse("the name and ID number stay out of the log", log.msg.contains("11010519491231002x") || log.msg.contains("张三"));
        }

        // smrzCode_ 3 cannot be skipped: back is refused and there is no close
        page = open(3);
        assertEquals(4, ((ViewGroup) layout(page).getChildAt(0)).getChildCount());
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }
}
