package com.qihoo.gamecenter.sdk.example;

import android.app.Application;

/** The game's Application: the host's part of the SDK's start. */
public class ExampleApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    GameLog.print("Application.onCreate");
  }
}
