package com.qihoo.gamecenter.sdk.example;

import android.app.Activity;
import android.os.Bundle;

/** The game's main Activity. */
public class GameActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GameLog.print("GameActivity.onCreate");
  }

  @Override
  protected void onDestroy() {
    GameLog.print("GameActivity.onDestroy");
    super.onDestroy();
  }
}
