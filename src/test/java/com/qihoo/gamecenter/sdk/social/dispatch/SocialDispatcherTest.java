/*
 * Robolectric tests that call SocialDispatcher.dispatch with a function code and an intent. Every
 * string the dispatcher hands back is added to one list, and the assertions read that list. One
 * test expects code 2049 with a page_url to start ContainerActivity and to answer only when that
 * activity finishes. The other expects a code the dispatcher does not handle to answer at once
 * with a JSON error.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialDispatcherTest {

    /**
     * Each answer passed to onFinished is appended here in order, so a test can read how many
     * answers came and what each one held.
     */
    private final List<String> results = new ArrayList<String>();
    private final IDispatcherCallback callback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            results.add(data);
        }
    };

    @Test
    public void codeWithAPageOpensItAndItsCloseAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.putExtra("function_code", 2049);
        intent.putExtra("page_url", "https://h5.example/news");
        // The callback has not been called yet at this point, because the answer comes only when
        // the started page closes.
        new SocialDispatcher().dispatch(app, 2049, intent, callback);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ContainerActivity.class, started).setup().get().finish();
        // A list holding one null element prints as "[null]", so this checks that exactly one
        // answer came and that it was null.
        assertEquals("[null]", results.toString());
    }

    @Test
    public void unknownCodeAnswersAnError() throws Exception {
        new SocialDispatcher().dispatch(RuntimeEnvironment.getApplication(), 99999, new Intent(), callback);
        // The answer is read synchronously right after dispatch, so an unhandled code answers
        // before dispatch returns, with error_code -1.
        assertEquals(-1, new JSONObject(results.get(0)).getInt("error_code"));
    }
}
