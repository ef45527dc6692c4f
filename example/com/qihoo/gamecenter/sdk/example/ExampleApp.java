package com.qihoo.gamecenter.sdk.example;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix2;

/** The game's Application: the host's part of the SDK's start. */
public class ExampleApp extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    GameLog.print("Application.onCreate");
    Matrix2.initInApplication2(this);
  }
}
