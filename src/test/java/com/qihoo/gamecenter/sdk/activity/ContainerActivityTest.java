/*
 * Robolectric tests of ContainerActivity opened by intent. open() registers a callback that
 * records each string it receives and passes the callback's id as "callback_id". loadedUrl reads
 * the last url loaded by the WebView that is the second child of the content root's first view.
 * The tests cover the web page for function code 2049, given as extras or inside a JSON "params"
 * extra, and that closing answers the callback once with null. They also check that a page result
 * reaches the callback and that an unknown code closes the activity at once.
 */
package com.qihoo.gamecenter.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.CallbackIdGenerator;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    private final List<String> results = new ArrayList<String>();

    private ContainerActivity open(Intent intent) {
        intent.putExtra("callback_id", CallbackIdGenerator.generateId(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        }));
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private static String loadedUrl(ContainerActivity activity) {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf((android.webkit.WebView) root.getChildAt(1)).getLastLoadedUrl();
    }

    @Test
    public void webPageShowsTheUrlAndItsCloseAnswersTheCallbackOnce() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2049);
        intent.putExtra("page_url", "https://h5.example/welfare");
        ContainerActivity activity = open(intent);
        // The WebView loads the url as passed through ConnectionFactory.resolve, not the raw
        // extra.
        assertEquals(ConnectionFactory.resolve("https://h5.example/welfare"), loadedUrl(activity));

        activity.onBackPressed();
        activity.finish();
        assertTrue(activity.isFinishing());
        // A back press followed by finish still gives exactly one callback, with null data, which
        // reads "[null]".
        assertEquals("[null]", results.toString());
    }

    @Test
    public void jsonParamsFormOpensTheWebPage() {
        Intent intent = new Intent();
        intent.putExtra("params", "{\"screen_orientation\":2,\"params\":{\"function_code\":2049,"
                + "\"url\":\"https://h5.example/gift\",\"app_name\":\"\",\"sms\":\"\"}}");
        ContainerActivity activity = open(intent);
        assertEquals(ConnectionFactory.resolve("https://h5.example/gift"), loadedUrl(activity));
    }

    @Test
    public void pageResultReachesTheCallbackAndUnknownCodeCloses() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 263);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "https://pay.example/wap");
        ContainerActivity activity = open(intent);
        // The page result reaches the callback unchanged, and the finish that follows adds no
        // second entry.
        activity.execCallback("{\"ok\":1}");
        activity.finish();
        assertEquals("[{\"ok\":1}]", results.toString());

        Intent unknown = new Intent();
        unknown.putExtra("function_code", 99999);
        // Code 99999 makes the activity finish during setup and answer null. Since the list is
        // shared within the test, that null is appended after the first result.
        assertTrue(open(unknown).isFinishing());
        assertEquals("[{\"ok\":1}, null]", results.toString());
    }
}
