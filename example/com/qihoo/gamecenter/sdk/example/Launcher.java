/*
 * Runs GameSession through JUnitCore as a plain program. It starts the push server first, prints
 * what the server received and each failure's trace, and exits with 0 on success or 1 otherwise.
 */
package com.qihoo.gamecenter.sdk.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the example game under Robolectric (see README): not a test. */
public final class Launcher {
  private Launcher() {}

  public static void main(String[] args) throws Exception {
    // Set before JUnitCore runs, so it is in place when Robolectric starts.
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    pushserver.PushServer push = pushserver.PushServer.start();
    Result result = JUnitCore.runClasses(GameSession.class);
    GameLog.print("push server heard " + push.received);
    for (Failure failure : result.getFailures()) {
      System.out.println("[game] failed: " + failure.getTrace());
    }
    GameLog.print(result.wasSuccessful() ? "session ended" : "session failed");
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
