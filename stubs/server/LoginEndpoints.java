/*
 * Stand-in for the account sign-in server: registers accounts, signs in with an account and
 * password or with a third-party grant (WeChat code, QQ openid, Weibo uid; that account is made at
 * its first sign-in), and signs out. Each sign-in opens a session with a new access token and Q/T
 * cookies; signing out ends it.
 */
package server;

import static server.SdkServer.empty;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginEndpoints {
  static final String BASE = "login.gamesdk.example/user/";
  /** account: {password (null for a third-party account), qid, nickname}. */
  private static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
  /** access token: qid. */
  private static final Map<String, String> sessions = new ConcurrentHashMap<>();
  private static final AtomicLong qids = new AtomicLong(2000000000L);
  private static final SecureRandom random = new SecureRandom();

  private LoginEndpoints() {}

  /** Registers an account (as its register endpoint does); its qid is returned. */
  public static String addAccount(String account, String password, String nickname) {
    String[] user = user(password, nickname);
    accounts.put(account, user);
    return user[1];
  }

  /** Whether the access token belongs to an open session. */
  public static boolean isSignedIn(String accessToken) {
    return accessToken != null && sessions.containsKey(accessToken);
  }

  static void install(SdkServer s) {
    s.register(BASE + "register", r -> {
      String account = r.param("account");
      String password = r.param("password");
      if (empty(account) || empty(password)) {
        r.json(error(1001, "账号和密码不能为空"));
      } else if (accounts.putIfAbsent(account, user(password, account)) != null) {
        r.json(error(1002, "账号已存在"));
      } else {
        r.json(json(() -> new JSONObject().put("errno", 0).put("data", new JSONObject().put("account", account))));
      }
    });
    s.register(BASE + "login", r -> {
      String type = r.param("sf_login_type");
      String account;
      if (!empty(type)) {
        String grant = "weixin".equals(type) ? r.param("weixin_code")
            : "qq".equals(type) ? r.param("qq_openid") : "weibo".equals(type) ? r.param("weibo_uid") : null;
        if (empty(grant)) {
          r.json(error(5011, "第三方授权无效"));
          return;
        }
        account = type + "_" + grant;
        accounts.putIfAbsent(account, user(null, type + "用户"));
      } else {
        account = r.param("account");
        String[] user = account == null ? null : accounts.get(account);
        if (user == null || user[0] == null || !user[0].equals(r.param("password"))) {
          r.json(error(5010, "账号或密码错误"));
          return;
        }
      }
      String name = account;
      String[] user = accounts.get(name);
      String token = hex(16);
      sessions.put(token, user[1]);
      r.json(json(() -> new JSONObject().put("errno", 0).put("errmsg", "").put("data", new JSONObject()
          .put("qid", user[1]).put("access_token", token)
          .put("q", "Q=u%3D" + user[1] + "%26s%3D" + hex(4)).put("t", "T=s%3D" + hex(8))
          .put("username", name).put("nickname", user[2]).put("account", name)
          .put("session_key", hex(8)))));
    });
    s.register(BASE + "logout", r -> {
      String token = r.param("access_token");
      String qid = token == null ? null : sessions.remove(token);
      r.json(qid == null ? error(4001, "未登录")
          : json(() -> new JSONObject().put("errno", 0).put("data", new JSONObject().put("qid", qid))));
    });
  }

  private static String[] user(String password, String nickname) {
    return new String[] {password, String.valueOf(qids.incrementAndGet()), nickname};
  }

  private static String hex(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) {
      sb.append(String.format("%02x", x));
    }
    return sb.toString();
  }

  private static String error(int errno, String errmsg) {
    return json(() -> new JSONObject().put("errno", errno).put("errmsg", errmsg));
  }

  private interface Json {
    JSONObject get() throws JSONException;
  }

  private static String json(Json json) {
    try {
      return json.get().toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
