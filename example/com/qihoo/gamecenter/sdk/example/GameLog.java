package com.qihoo.gamecenter.sdk.example;

/** What the example game prints. */
public final class GameLog {
  private GameLog() {}

  public static void print(String line) {
    System.out.println("[game] " + line);
  }
}
