/*
 * Robolectric tests of SdkUtils and the helpers around it. They cover the signed, DES-encrypted
 * pay request read back through ServerCrypto, parseLong, the file MD5 check, screen orientation,
 * and events recorded by QHStatAgent.
 */
package com.qihoo.gamecenter.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.qihoo.gamecenter.sdk.common.account.LoginState;
import com.qihoo.gamecenter.sdk.common.crypto.SecureCipher;
import com.qihoo.gamecenter.sdk.common.stat.EventReporter;
import com.qihoo.sdk.report.QHStatAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServerCrypto;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

  /** The pay tasks' request (k, d) as the server stand-in reads it back and checks its sign. */
  @Test
  public void payRequestRoundTrip() {
    Context ctx = RuntimeEnvironment.getApplication();
    TreeMap<String, String> data = new TreeMap<String, String>();
    data.put("user_id", "1001");
    data.put("order_id", "o 1");
    data.put("type", "0");
    data.put("smscode", "");
    // The operator from getSdkOperator supplies what the query is signed with.
    String query = SdkUtils.buildSignedQuery(data, SdkUtils.getSdkOperator(ctx));
    // empty values are left out; "0" is sent but not signed; the sign is over the raw values
    String sign = Md5Util.md5("o 1#1001#examplegamesecret0001");
    // The keys come out sorted, the space in "o 1" is sent as "+", the empty smscode is dropped,
    // and sign is appended last.
    assertEquals("order_id=o+1&type=0&user_id=1001&sign=" + sign, query);

    String key = SdkUtils.randomDesKey();
    // randomDesKey gives an 8-character key.
    assertEquals(8, key.length());
    String d = CryptoUtil.desEncrypt(query, key);
    String k = SecureCipher.getInstance().encrypt(key);
    // The key travels as k, encrypted by SecureCipher, and the query travels as d, DES-encrypted
    // under that key. ServerCrypto.decryptKey recovers the key, and decryptString with it gives
    // the query back.
    String serverKey = ServerCrypto.decryptKey(k);
    assertEquals(key, serverKey);
    assertEquals(query, SdkUtils.decryptString(d, serverKey));
    // A wrong key gives "" rather than throwing.
    assertEquals("", SdkUtils.decryptString(d, "otherkey"));
  }

  @Test
  public void parseLongTakesTheIntegerPart() {
    // Worked cases: in "1,234.56" the comma is skipped and the fraction cut, giving 1234. ".5" has
    // no integer part, giving 0. In "-1x2元" the sign is kept and the other characters are skipped,
    // giving -12. null gives 0.
    assertEquals(1234L, SdkUtils.parseLong("1,234.56"));
    assertEquals(0L, SdkUtils.parseLong(".5"));
    assertEquals(-12L, SdkUtils.parseLong("-1x2元"));
    assertEquals(0L, SdkUtils.parseLong(null));
  }

  /** A plugin zip without a signing block is checked by its MD5 (PluginDownloader, the plugin host). */
  @Test
  public void checkFileMd5ComparesTheFileDigest() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    File f = new File(ctx.getCacheDir(), "p.zip");
    FileOutputStream out = new FileOutputStream(f);
    out.write("plugin".getBytes("UTF-8"));
    out.close();
    String md5 = Md5Util.fileMd5(f);
    assertEquals(Md5Util.md5("plugin"), md5);
    // The digest comparison ignores case, so the upper-cased MD5 passes, while a wrong digest or a
    // missing file gives false.
    assertTrue(SdkUtils.checkFileMd5(ctx, f.getPath(), md5.toUpperCase()));
    assertFalse(SdkUtils.checkFileMd5(ctx, f.getPath(), "0123"));
    assertFalse(SdkUtils.checkFileMd5(ctx, f.getPath() + ".missing", md5));
  }

  /** The SDK's screens take the orientation the game asks for. */
  @Test
  public void orientationFollowsTheGame() {
    Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    SdkUtils.setOrientation(true, screen);
    // true asks for sensor landscape and false for sensor portrait, both following the device's
    // sensor within that orientation.
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
    SdkUtils.setOrientation(false, screen);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.getRequestedOrientation());
  }

  /** Events of every reporter name reach the statistics SDK with the SDK's common fields. */
  @Test
  public void eventsReachTheStatisticsSdk() {
    Context ctx = RuntimeEnvironment.getApplication();
    LoginState.clear();
    LoginState.setQid("1001");
    EventReporter.report(ctx, "360sdk_pay_alipay_fail", EventReporter.buildExtra("timeout"));
    List<Map<String, String>> events = QHStatAgent.events();
    // The newest recorded event is the one just reported.
    Map<String, String> e = events.get(events.size() - 1);
    assertEquals("360sdk_pay_alipay_fail", e.get("_id"));
    assertEquals("timeout", e.get("extra"));
    assertEquals("examplegamekey0001", e.get("appkey"));
    assertEquals("1001", e.get("qid"));
    // loginStatus is "0" here even though a qid was set through setQid.
    assertEquals("0", e.get("loginStatus"));

    EventReporter.onPushEvent(ctx, "push_1", 5, new HashMap());
    e = QHStatAgent.events().get(QHStatAgent.events().size() - 1);
    // onPushEvent's number 5 is recorded under "value" as the string "5".
    assertEquals("5", e.get("value"));
    LoginState.clear();
  }
}
