/*
 * Stands in for a game's main screen. onCreate hands this Activity and a callback to Matrix2, and
 * each game call builds an Intent whose function_code picks the SDK feature. Calls that open a
 * screen go through invokeActivity, and the real-name query goes through dispatchFunction. Every
 * reply, including the setActivity callback's, is logged and its data appended to results in
 * arrival order. results is a CopyOnWriteArrayList so GameSession's await can read it while
 * callbacks add to it.
 */
package com.qihoo.gamecenter.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's main Activity: starts the SDK and makes the calls a game makes. */
public class GameActivity extends Activity {
  /** What the SDK's callbacks gave, in order. */
  final List<String> results = new CopyOnWriteArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GameLog.print("GameActivity.onCreate");
    Matrix2.setActivity(this, (context, functionCode, data) -> print("MatrixCallBack " + functionCode, data), false);
  }

  /** An SDK web page (2049). */
  void openWebPage(String url) {
    Intent intent = new Intent();
    intent.putExtra("function_code", 2049);
    intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
    Matrix2.invokeActivity(this, intent, callback("web page"));
  }

  /** The SDK's login screen (257). */
  void login() {
    Intent intent = new Intent();
    intent.putExtra("function_code", 257);
    intent.putExtra("screen_orientation", true);
    Matrix2.invokeActivity(this, intent, callback("login"));
  }

  /** The user's real-name status (2052). */
  void queryRealName(String qid, String accessToken) {
    Intent intent = new Intent();
    intent.putExtra("function_code", 2052);
    intent.putExtra("qihoo_user_id", qid);
    intent.putExtra("access_token", accessToken);
    Matrix2.dispatchFunction(this, intent, callback("real-name status"));
  }

  /**
   * Each call gets its own callback whose label only names the call in the log; results keeps the
   * raw data string alone.
   */
  private IDispatcherCallback callback(final String call) {
    return data -> print(call, data);
  }

  private void print(String call, String data) {
    GameLog.print(call + " -> " + data);
    results.add(data);
  }

  @Override
  protected void onDestroy() {
    GameLog.print("GameActivity.onDestroy");
    // The SDK is told to let go of this Activity before the platform finishes destroying it.
    Matrix2.destroy(this);
    super.onDestroy();
  }
}
