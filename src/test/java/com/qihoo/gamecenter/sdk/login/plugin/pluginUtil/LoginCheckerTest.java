/*
 * Checks LoginChecker from both ends under Robolectric. The first test follows one generated DES
 * key through a signed URL's k, m and sign parameters, using the server-side ServerCrypto and
 * SdkUtils helpers, and then back through decryptResponse. The second shows that dispatch starts
 * the container screen with a callback_id, and that ids from dispatch, CallbackIdGenerator and
 * CallbackRegistry all land in the same CallbackStore.
 */
package com.qihoo.gamecenter.sdk.login.plugin.pluginUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;


import com.qihoo.gamecenter.sdk.common.CallbackIdGenerator;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.CallbackStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import server.ServerCrypto;

@RunWith(RobolectricTestRunner.class)
public class LoginCheckerTest {

  /** A signed URL as the share/Weibo tasks build it, opened as the server stand-in opens it. */
  @Test
  public void signedUrlOpensOnTheServerSide() {
    // One key both signs the request and decrypts the reply, so it is kept for the checks at both
    // ends.
    String key = LoginChecker.generateDesKey();
    // Per the assertions below, the first list ends up encrypted in m, the second stays a readable
    // query parameter, and the values of the first and third lists feed the sign.
    String url = LoginChecker.buildSignedUrl("http://api.example/11/sinaweibo/gettoken?",
        Arrays.asList(new LoginChecker.ParamPair("appid", "k1"), new LoginChecker.ParamPair("nonce", "n 1")),
        Arrays.asList(new LoginChecker.ParamPair("access_token", "tok")),
        Arrays.asList(new LoginChecker.ParamPair("sdkver", "1000")), key);
    Uri uri = Uri.parse(url);
    assertEquals("tok", uri.getQueryParameter("access_token"));
    // The k parameter carries the DES key in wrapped form, and ServerCrypto.decryptKey must give
    // back exactly the key that was generated.
    String serverKey = ServerCrypto.decryptKey(uri.getQueryParameter("k"));
    assertEquals(key, serverKey);
    // The plain text of m is URL-encoded, so the space in "n 1" comes out as "+", while the sign
    // below is built from the raw value.
    assertEquals("appid=k1&nonce=n+1", SdkUtils.decryptString(uri.getQueryParameter("m"), serverKey));
    // values of the secure and signed params, sorted by name, then the key
    assertEquals(Md5Util.md5("k1#n 1#1000#" + key), uri.getQueryParameter("sign"));
    // the answer comes back encrypted with the same key
    assertEquals("{\"errno\":0}", LoginChecker.decryptResponse(SdkUtils.encryptString("{\"errno\":0}", serverKey), key));
  }

  /** dispatch opens the SDK screen with a callback_id that every registry name resolves. */
  @Test
  public void dispatchedScreenFindsItsCallback() {
    Application app = RuntimeEnvironment.getApplication();
    IDispatcherCallback cb = data -> { };
    Intent intent = new Intent().putExtra("function_code", 2049);
    LoginChecker.dispatch(app, intent, cb);
    // Robolectric records the start instead of running the screen, so the intent can be inspected
    // here.
    Intent started = Shadows.shadowOf(app).getNextStartedActivity();
    assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
    // With 0L as the default, a missing extra would look up id 0, which the last assertion shows
    // resolves to nothing.
    assertSame(cb, CallbackStore.get(started.getLongExtra("callback_id", 0L)));

    // Ids from two other generators are looked up in the same store: get leaves the entry in
    // place, remove takes it out, so a later get of that id returns null.
    long fromMatrix = CallbackIdGenerator.generateId(cb);
    long fromShare = CallbackRegistry.register(cb);
    assertSame(cb, CallbackStore.get(fromMatrix));
    assertSame(cb, CallbackStore.remove(fromShare));
    assertEquals(null, CallbackStore.get(fromShare));
    assertEquals(null, CallbackStore.get(0L));
  }
}
