/*
 * Robolectric test of posting to Weibo through SocialDispatcher code 2070 against a local
 * SdkServer. post dispatches the request and stores each answer. next runs the main looper until
 * the game starts a screen or enough answers have arrived. The test covers the first post going
 * through the bind page and then posting text with a picture. It also covers a post with an
 * expired token opening the login page (code 257), after which the same post is repeated with the
 * new token.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindViewJsHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.SdkServer;
import server.ShareEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SinaWeiboShareTaskTest {

    /**
     * Answers from every post, in arrival order. next counts them to know when to stop waiting.
     */
    private final List<String> results = new ArrayList<String>();
    private Activity game;

    /** As dispatchFunction does (function_code 2070); the server's answer to the caller. */
    private void post(String content, String picture) {
        Intent intent = new Intent();
        intent.putExtra("weibo_content", content);
        intent.putExtra("weibo_content_pic", picture);
        new SocialDispatcher().dispatch(game, 2070, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        });
    }

    /** Runs the main looper until the game starts a screen or the caller is answered. */
    private Intent next(int answers) throws InterruptedException {
        // Up to 1000 rounds of 10 ms. It returns null once the expected number of answers is
        // reached or the rounds run out with no screen started, which is what assertNull(next(2))
        // relies on.
        for (int i = 0; i < 1000 && results.size() < answers; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the start, so a screen is returned only once.
            Intent started = shadowOf(game).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void bindPagePostWithPictureAndRelogin() throws Exception {
        SdkServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginState.init(game);
        LoginState.setQid("3001");
        LoginState.setAccessToken("weibo-token-1");
        File pic = new File(game.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(pic);
        // A 3000-byte picture, so the server's stored picture size can be matched exactly.
        out.write(new byte[3000]);
        out.close();

        // unbound: the bind page, whose web page binds the account and tells the bind view
        post("今天通关了", pic.getPath());
        Intent bind = next(1);
        // The unbound post starts the bind screen, function code 2071, instead of answering.
        assertEquals(2071, bind.getIntExtra("function_code", 0));
        ContainerActivity page = Robolectric.buildActivity(ContainerActivity.class, bind).setup().get();
        // One second of looper time lets the bind page build its web view and load the bind URL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The web view is the first child of the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(bind.getStringExtra("weibo_bind_url"), url);
        ConnectionFactory.fetch(url, null, null); // the page as the web view loads it
        ((WeiBoBindViewJsHandler) shadowOf(web).getJavascriptInterface("WeboBindWebViewObj")).onBindFinish("true");

        // bound: text and picture are posted, and the caller gets the server's answer
        next(1);
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals(0, answer.getInt("errno"));
        // The answer's id is one-based, so id - 1 indexes the server's list of posts.
        JSONObject made = ShareEndpoints.posts.get(answer.getJSONObject("data").getInt("id") - 1);
        assertEquals("今天通关了", made.getString("content"));
        // The server records the picture as its byte count, 3000 here.
        assertEquals(3000, made.getInt("picture"));

        // a stale token: sign in again (the login page, 257), then the same request once more
        ShareEndpoints.expire("weibo-token-1");
        // Fetching the bind URL with the second token lets the server accept that token for the
        // repeated post.
        ConnectionFactory.fetch(url.replace("weibo-token-1", "weibo-token-2"), null, null);
        post("再来一局", null);
        // Now two answers are awaited. The expired token makes the task start the login page, code
        // 257, before the second answer.
        Intent login = next(2);
        assertEquals(257, login.getIntExtra("function_code", 0));
        LoginState.setAccessToken("weibo-token-2");
        // The login page's callback is looked up by its callback_id and answered with errno 0
        // after the new token is set, and that answer triggers the repeated post.
        CallbackStore.get(login.getLongExtra("callback_id", 0)).onFinished("{\"errno\":0}");
        // Null means the second answer arrived and no further screen was started.
        assertNull(next(2));
        made = ShareEndpoints.posts.get(new JSONObject(results.get(1)).getJSONObject("data").getInt("id") - 1);
        assertEquals("weibo-token-2", made.getString("token"));
        // The repeat was sent with the new token, and since no picture was given the server
        // records size 0.
        assertEquals(0, made.getInt("picture"));
    }
}
