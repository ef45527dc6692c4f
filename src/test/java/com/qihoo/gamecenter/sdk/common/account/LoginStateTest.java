package com.qihoo.gamecenter.sdk.common.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.pluginUtil.TokenHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginStateTest {

  /** What the plugin's commands save through TokenHolder is what the host reads from LoginState, and back. */
  @Test
  public void oneSessionStoreForWritersAndReaders() {
    Context ctx = RuntimeEnvironment.getApplication();
    LoginState.setCacheEnabled(true);
    LoginState.clear();
    assertFalse(LoginState.isLoggedIn());
    assertNull(LoginState.getQtCookies());

    TokenHolder.saveQid(ctx, "1001");
    TokenHolder.saveToken("tok-1");
    TokenHolder.saveUsername("player");
    LoginState.saveCookies(new String[] {"Q=qv", "T=tv"});

    assertEquals("1001", LoginState.getQid());
    assertEquals("tok-1", LoginState.getAccessToken());
    assertEquals("player", LoginState.getUsername());
    assertTrue(LoginState.isLoggedIn());
    // the pay tasks strip the two-letter prefix of each cookie
    assertArrayEquals(new String[] {"Q=qv", "T=tv"}, LoginState.getQtCookies());
    assertEquals("Q=qv; T=tv", TokenHolder.getCookie());
    // a cookie header with other cookies keeps Q and T only
    LoginState.saveCookie("a=1; Q=q2; T=t2");
    assertEquals("Q=q2; T=t2", LoginState.getQt());

    // kept in prefs for the next start; logout (20064) clears it everywhere
    assertEquals("1001", ctx.getSharedPreferences("qh_login_state", 0).getString("qid", null));
    LoginState.clear();
    assertEquals("", TokenHolder.getQid());
    assertEquals("", TokenHolder.getCookie());
    assertNull(ctx.getSharedPreferences("qh_login_state", 0).getString("qid", null));

    // with the cache off (20073 false) the session lives in memory only
    LoginState.setCacheEnabled(false);
    TokenHolder.saveToken("tok-2");
    assertEquals("tok-2", TokenHolder.getAccessToken());
    assertNull(ctx.getSharedPreferences("qh_login_state", 0).getString("access_token", null));
    LoginState.setCacheEnabled(true);
    LoginState.clear();
  }
}
