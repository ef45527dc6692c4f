/*
 * Registers SdkPushDelegate as the callback of SdkCallbackHolder, then feeds PushBizEnter a push
 * it cannot show and checks the events QHStatAgent recorded for it. It also checks that
 * callCpCallback passes its data to the given callback unchanged.
 */
package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.gamepush.PushBizEnter;
import com.qihoo.gamecenter.sdk.common.SdkCallbackHolder;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The push code's callbacks through the bridge initInApplication2 registers. */
@RunWith(RobolectricTestRunner.class)
public class SdkPushDelegateTest {

    @Test
    public void pushEventsReachTheStatisticsAndCpCallbacksTheirCaller() {
        Context app = RuntimeEnvironment.getApplication();
        // Registration must come first, since doPush is handed the callback the holder returns.
        SdkCallbackHolder.register(app, SdkPushDelegate.getInstance());
        // a push the SDK cannot read: its failure (push event 5) and the stat event go out through the host
        String id = "s" + System.nanoTime();
        new PushBizEnter().doPush(app, "p9", "{\"sdk_id\":\"" + id + "\",\"push_type\":7}", true, SdkCallbackHolder.getCallback());
        // Reports posted to the main looper run here, before the events are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", last(id).get("value"));
        assertEquals(id, last("360pushsdk_prefix_showed_failed").get("push_sdk_id"));

        final String[] got = {null};
        // The cast fixes which callback interface the lambda implements.
        SdkCallbackHolder.getCallback().callCpCallback((com.qihoo.gamecenter.sdk.common.IDispatcherCallback) data -> got[0] = data, "{\"ok\":1}");
        assertEquals("{\"ok\":1}", got[0]);
    }

    /**
     * Scans every recorded event and keeps the last one whose _id matches, so a later event wins
     * over an earlier one; fails when none matches.
     */
    private static Map<String, String> last(String id) {
        Map<String, String> found = null;
        List<Map<String, String>> events = QHStatAgent.events();
        for (Map<String, String> e : events) {
            found = id.equals(e.get("_id")) ? e : found;
        }
        assertNotNull("no event " + id, found);
        return found;
    }
}
