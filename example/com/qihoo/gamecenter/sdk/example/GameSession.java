/*
 * Plays one scripted session. It sets up GameActivity and starts the push service the application
 * asked for, then opens the web page and closes it, logs in by tapping a button, and queries
 * real-name status with the qid and access_token that login returned. Each SDK screen is built
 * from the next Intent the game started. Each tap finds a TextView by exact text and idles the
 * main looper so posted work runs. await counts every entry in results, including the "null" the
 * web page sends when it closes, so 3 and 4 are positions in that shared list.
 */
package com.qihoo.gamecenter.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.pushsdk.cx.PushService;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** One play session of the example game, run on Robolectric's Android by {@link Launcher}. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class GameSession {
  /** The server stand-in runs in Robolectric's Android, as the SDK code it shares with the game does. */
  @BeforeClass
  public static void startServer() throws Exception {
    GameLog.print("platform server stand-in at " + server.SdkServer.start().baseUrl());
  }

  @Test
  public void play() throws Exception {
    ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
    GameActivity game = controller.get();
    // Runs the main-looper tasks that setup posted before the started service is read below.
    ShadowLooper.idleMainLooper();
    // Android starts the push service that initInApplication2 asked for
    Robolectric.buildService(PushService.class, shadowOf(game.getApplication()).getNextStartedService()).create().startCommand(0, 1);

    game.openWebPage("https://fuli.gamebox.example/claim?id=1");
    ContainerActivity page = screen(game);
    WebView web = find(page.getWindow().getDecorView(), WebView.class, null);
    GameLog.print("web page shows " + shadowOf(web).getLastLoadedUrl());
    // Closing finishes the ContainerActivity, which answers the web page callback with "null" and
    // adds an entry to results.
    click(page, "关闭");

    game.login();
    page = screen(game);
    click(page, "试玩账号登录");
    // The third result is the login reply; its data object supplies qid and access_token for the
    // next call.
    JSONObject user = new JSONObject(await(game, 3)).getJSONObject("data");

    game.queryRealName(user.getString("qid"), user.getString("access_token"));
    await(game, 4);
    // Driving the game through pause, stop and destroy makes GameActivity.onDestroy release the
    // SDK.
    controller.pause().stop().destroy();
  }

  /** The SDK screen the game just opened. */
  private static ContainerActivity screen(Activity game) {
    // Robolectric does not start activities by itself. Each call takes the next Intent the game
    // started, so screen must be called once per opened screen, in order.
    return Robolectric.buildActivity(ContainerActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
  }

  private static void click(Activity page, String text) {
    GameLog.print("tap \"" + text + "\"");
    find(page.getWindow().getDecorView(), TextView.class, text).performClick();
    ShadowLooper.idleMainLooper();
  }

  /**
   * Depth-first, parent before children, so the first match in tree order wins. With text null,
   * the first view of the type is returned. With text given, the view is cast to TextView, so text
   * is only used with TextView types.
   */
  private static <T extends View> T find(View view, Class<T> type, String text) {
    if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** Waits (up to 10 s) until the game has count results; the last one is returned. */
  private static String await(GameActivity game, int count) throws InterruptedException {
    // 200 rounds of 50 ms cap the wait at about 10 s, and each round idles the looper so posted
    // callbacks run. If count is never reached, get(count - 1) throws and the session fails.
    for (int i = 0; i < 200 && game.results.size() < count; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
    return game.results.get(count - 1);
  }
}
