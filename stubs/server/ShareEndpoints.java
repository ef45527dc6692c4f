/*
 * Stand-in for the game platform's share servers: an app's share switches, tip texts and WeChat
 * app id (getsharewayswitch), and the user's bound Weibo account (gettoken, the bind web page,
 * posting). Requests come in the SDK's DES scheme (ServerCrypto) and are answered in it. A user is
 * known by access token; a token made stale by expire() is answered with errno 4001.
 */
package server;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public final class ShareEndpoints {
  /** The share ways, 1 on and 0 off. */
  public static final Map<String, Integer> ways = new ConcurrentHashMap<>();
  /** The tip text of each share slot. */
  public static final Map<String, String> words = new ConcurrentHashMap<>();
  /** The Weibo posts made: {"token","content","picture": its size in bytes}. */
  public static final List<JSONObject> posts = new CopyOnWriteArrayList<>();
  private static final Set<String> bound = ConcurrentHashMap.newKeySet();
  private static final Set<String> stale = ConcurrentHashMap.newKeySet();

  static {
    ways.put("weixin_timeline", 1);
    ways.put("weixin_friends", 1);
    ways.put("sina_weibo", 1);
    ways.put("sms", 0);
    ways.put("copy", 1);
    words.put("default", "一起来玩吧");
  }

  private ShareEndpoints() {}

  /** From now on the token is answered with errno 4001 (sign in again). */
  public static void expire(String token) {
    stale.add(token);
  }

  interface Data {
    JSONObject of(Map<String, String> params, String token, SdkServer.Request r) throws Exception;
  }

  static void install(SdkServer s) {
    s.register("api.share.example/10/user/getsharewayswitch", r -> answer(r, false, (p, token, q) -> new JSONObject()
        .put("shareWays", new JSONObject(ways))
        .put("shareWords", new JSONObject(words))
        .put("wxid", "wx" + Integer.toHexString(p.get("appid").hashCode()))));
    s.register("api.example/11/sinaweibo/gettoken", r -> answer(r, true, (p, token, q) -> new JSONObject()
        .put("status", bound.contains(token) ? 1 : -11)
        .put("bindurl", s.baseUrl() + "/api.example/11/sinaweibo/bind?token=" + URLEncoder.encode(token, "UTF-8"))));
    // the bind web page: the user grants the account, and the page tells the SDK's bind view
    s.register("api.example/11/sinaweibo/bind", r -> {
      bound.add(r.param("token"));
      r.send(200, "text/html; charset=utf-8",
          "<script>WeboBindWebViewObj.onBindFinish('true')</script>".getBytes(StandardCharsets.UTF_8));
    });
    s.register("api.example/11/sinaweibo/share", r -> answer(r, true, (p, token, q) -> {
      if (!bound.contains(token)) {
        return new JSONObject().put("status", -11);
      }
      posts.add(new JSONObject().put("token", token).put("content", p.get("content")).put("picture", pictureSize(q)));
      return new JSONObject().put("status", 1).put("id", posts.size());
    }));
  }

  /** Reads the request (plain params, "m" opened with the key in "k", "sign"), answers DES-encrypted. */
  private static void answer(SdkServer.Request r, boolean signed, Data data) throws IOException {
    String key = ServerCrypto.decryptKey(String.valueOf(r.param("k")));
    if (key == null) {
      r.send(400, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
      return;
    }
    TreeMap<String, String> p = new TreeMap<>(r.params);
    p.remove("k");
    String sign = p.remove("sign");
    ServerCrypto.openQuery(p.remove("m"), key, p);
    TreeMap<String, String> check = new TreeMap<>(p);
    SdkUtils.buildSignedQuery(check, key);
    String token = p.get("access_token");
    JSONObject json = new JSONObject();
    try {
      if (signed && !String.valueOf(check.get("sign")).equals(sign)) {
        json.put("errno", 4003).put("errmsg", "bad sign");
      } else if (token == null || token.isEmpty() || stale.contains(token)) {
        json.put("errno", 4001).put("errmsg", "access token expired");
      } else {
        json.put("errno", 0).put("errmsg", "ok").put("data", data.of(p, token, r));
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    r.send(200, "text/plain", SdkUtils.encryptString(json.toString(), key).getBytes(StandardCharsets.UTF_8));
  }

  /** Size of the multipart field "picture", 0 without one. */
  private static int pictureSize(SdkServer.Request r) {
    String body = new String(r.body, StandardCharsets.ISO_8859_1);
    int at = body.indexOf("name=\"picture\"");
    if (at < 0) {
      return 0;
    }
    String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
    int start = body.indexOf("\r\n\r\n", at) + 4;
    return body.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start) - start;
  }
}
