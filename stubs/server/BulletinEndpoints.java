/*
 * Stand-in for the game platform's activity and message servers: the bulletin and horse lamp
 * records published for a user (qid), the bulletin background pictures, and the user's system
 * messages. A user seen for the first time gets a welcome bulletin, lamp and message.
 */
package server;

import static server.SdkServer.empty;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BulletinEndpoints {
  private static final Map<String, JSONObject> activities = new ConcurrentHashMap<>();
  private static final Map<String, JSONArray> messages = new ConcurrentHashMap<>();
  private static final AtomicInteger ids = new AtomicInteger();

  private BulletinEndpoints() {}

  static void install(SdkServer s) {
    s.register("api.gamebox.example/9/activity/info", r -> {
      String qid = loggedIn(r);
      r.json(qid == null ? notLoggedIn() : answer(user(qid)));
    });
    s.register("api.gamebox.example/9/message/list", r -> {
      String qid = loggedIn(r);
      JSONObject data = new JSONObject();
      if (qid != null) {
        user(qid);
        put(data, "messages", messages.get(qid));
      }
      r.json(qid == null ? notLoggedIn() : answer(data));
    });
    s.register("img.gamebox.example/bulletin/bg.png", r -> r.png(300, 160, Color.HSBtoRGB(Integer.parseInt(r.param("id")) / 7f, 0.6f, 0.9f)));
  }

  /** Publishes for qid a bulletin shown showtimes a day: "normal" (a text) or "match" (a picture). */
  public static void publishBulletin(String qid, String type, String title, String text, int showtimes) {
    int id = ids.incrementAndGet();
    JSONObject a = record(id, type, title, text, showtimes);
    put(a, "background", "https://img.gamebox.example/bulletin/bg.png?id=" + id);
    put(a, "showshare", 0);
    put(user(qid), "activity", a);
  }

  /** Publishes for qid a horse lamp shown showtimes a day. */
  public static void publishLamp(String qid, String title, String text, int showtimes) {
    JSONObject lamp = record(ids.incrementAndGet(), "lamp", title, text, showtimes);
    put(lamp, "background", "");
    put(user(qid), "lamp", new JSONArray().put(lamp));
  }

  /** Sends qid an unread system message; type "popup" asks for a dialog. */
  public static void sendMessage(String qid, String type, String title, String content) {
    user(qid);
    JSONObject m = new JSONObject();
    put(m, "id", String.valueOf(ids.incrementAndGet()));
    put(m, "type", type);
    put(m, "title", title);
    put(m, "content", content);
    put(m, "status", 2);
    put(m, "time", String.valueOf(System.currentTimeMillis() / 1000));
    messages.get(qid).put(m);
  }

  private static synchronized JSONObject user(String qid) {
    if (!activities.containsKey(qid)) {
      activities.put(qid, new JSONObject());
      messages.put(qid, new JSONArray());
      publishBulletin(qid, "normal", "本周活动", "玩家 " + qid + "，欢迎来到游戏！", 2);
      publishLamp(qid, "公告", "玩家 " + qid + " 上线了，祝游戏愉快", 2);
      sendMessage(qid, "notice", "欢迎", "玩家 " + qid + "，你有一条新消息");
    }
    return activities.get(qid);
  }

  private static JSONObject record(int id, String type, String title, String text, int showtimes) {
    JSONObject a = new JSONObject();
    put(a, "id", id);
    put(a, "qids", true);
    put(a, "type", type);
    put(a, "title", title);
    put(a, "description", text);
    put(a, "showtimes", showtimes);
    put(a, "showbutton", 1);
    put(a, "direct_url", "https://www.gamesdk.example/activity/" + id);
    return a;
  }

  /** The qid asked about, or null without one or without a login cookie. */
  private static String loggedIn(SdkServer.Request r) {
    String qid = r.param("qid");
    String cookie = r.exchange.getRequestHeaders().getFirst("Cookie");
    return empty(qid) || empty(cookie) ? null : qid;
  }

  private static String notLoggedIn() {
    return "{\"errno\":4010,\"errmsg\":\"not logged in\"}";
  }

  private static String answer(JSONObject data) {
    return "{\"errno\":0,\"errmsg\":\"ok\",\"data\":" + data + "}";
  }

  private static void put(JSONObject o, String key, Object value) {
    try {
      o.put(key, value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
