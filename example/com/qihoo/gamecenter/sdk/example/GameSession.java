package com.qihoo.gamecenter.sdk.example;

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
  @Test
  public void play() {
    ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
    ShadowLooper.idleMainLooper();
    game.pause().stop().destroy();
  }
}
