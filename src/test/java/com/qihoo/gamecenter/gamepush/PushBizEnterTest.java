/*
 * Robolectric tests of PushBizEnter.doPush, which turns a JSON game push into a notification. A
 * dynamic proxy acts as the host's BizDataCallback and records each call as "method sdkIdOrEvent
 * codeOrMap". pushAndTap clears the notifications, pushes one, sends that single notification's
 * content intent, runs the main looper and returns the started activity. One test checks what a
 * tap opens for action 1 (a named activity in the app) and for action 2 (ContainerActivity with a
 * page url). The other counts the failure reports for refused pushes.
 */
package com.qihoo.gamecenter.gamepush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushBizEnterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /** What reached the host: "report <event or sdk id> <code or map>". */
    private final List<String> reports = new ArrayList<String>();
    private final SdkCallbackHolder.BizDataCallback callback = (SdkCallbackHolder.BizDataCallback) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{SdkCallbackHolder.BizDataCallback.class},
            (proxy, method, args) -> {
                // Only the second and third arguments are kept, so a report for sdk id s1 with
                // code 2 is recorded as "report s1 2".
                reports.add(method.getName() + " " + args[1] + " " + args[2]);
                return null;
            });

    /** Pushes one game push and taps its notification (to NotificationReceiver); returns the activity the tap started. */
    private Intent pushAndTap(String id, String json) throws Exception {
        nm.cancelAll();
        new PushBizEnter().doPush(app, id, json, true, callback);
        assertEquals(1, shadowOf(nm).size());
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** A game push becomes a notification; its tap opens the app or the page. */
    @Test
    public void gamePushShownAndTapped() throws Exception {
        // The callback is also registered with SdkCallbackHolder before the pushes, and the
        // "report s1 2" check below follows the tap.
        SdkCallbackHolder.register(app, callback);
        Intent game = pushAndTap("p1", "{\"sdk_id\":\"s1\",\"push_type\":1,\"title\":\"Play\",\"content\":\"Back\","
                + "\"action\":1,\"activity\":\"com.example.GameActivity\"}");
        assertEquals(app.getPackageName(), game.getComponent().getPackageName());
        assertEquals("com.example.GameActivity", game.getComponent().getClassName());
        assertTrue(reports.contains("report s1 2"));

        // Here push_type is the string "1" and is accepted like the number 1. Action 2 leads to
        // function code 2049 with the push's url as "page_url".
        Intent page = pushAndTap("p2", "{\"sdk_id\":\"s2\",\"push_type\":\"1\",\"title\":\"Sale\",\"content\":\"Now\","
                + "\"action\":2,\"url\":\"https://www.gamesdk.example/sale\"}");
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", page.getComponent().getClassName());
        assertEquals(2049, page.getIntExtra("function_code", 0));
        assertEquals("https://www.gamesdk.example/sale", page.getStringExtra("page_url"));

        // no activity named and the game has no launcher entry: the tap opens nothing
        assertNull(pushAndTap("p3", "{\"sdk_id\":\"s3\",\"push_type\":1,\"title\":\"Play\",\"content\":\"Back\",\"action\":1}"));
        assertFalse(reports.contains("report s3 2"));
    }

    /** Refusals: incomplete, unknown type, shown within 24 h, or one that may not follow another. */
    @Test
    public void refusedPushesReportFailure() {
        // The refused pushes: s3 lacks a title and content, s4 has push_type 3, and the third is
        // not JSON.
        String[] refused = {
                "{\"sdk_id\":\"s3\",\"push_type\":1,\"action\":2}",
                "{\"sdk_id\":\"s4\",\"push_type\":3,\"title\":\"T\",\"content\":\"C\",\"action\":2,\"url\":\"u\"}",
                "not json"};
        for (String json : refused) {
            new PushBizEnter().doPush(app, "p", json, true, callback);
        }
        String ok = "{\"sdk_id\":\"s5\",\"push_type\":1,\"title\":\"T\",\"content\":\"C\",\"action\":2,\"url\":\"u\"}";
        new PushBizEnter().doPush(app, "p5", ok, true, callback);
        // The same push p5 sent again is refused. p6 sets show_other to false and is refused
        // because p5 was already shown.
        new PushBizEnter().doPush(app, "p5", ok, true, callback);
        new PushBizEnter().doPush(app, "p6", ok.replace("s5", "s6").replace("}", ",\"show_other\":false}"), true, callback);
        assertEquals(1, shadowOf(nm).size());
        int failures = 0;
        for (String report : reports) {
            failures += report.startsWith("report 360pushsdk_prefix_showed_failed {") ? 1 : 0;
        }
        // Five failure reports: the three refused above, the repeated p5, and p6. Only the first
        // p5 became a notification.
        assertEquals(5, failures);
        // The incomplete push also reports code 5 under its own sdk id s3.
        assertTrue(reports.contains("report s3 5"));
    }
}
