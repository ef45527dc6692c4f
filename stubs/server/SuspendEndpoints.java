/*
 * Stand-in for the game platform's float-menu and welfare servers: the float menu's entries (the
 * welfare entry's notice is the newest welfare item, so a new item brings a red point), the
 * welfare list with what each user can still claim, the claim page, and the pictures.
 */
package server;

import static server.SdkServer.obj;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;

public final class SuspendEndpoints {
  /** title, package, action ("personal": the personal center), page. */
  private static final String[][] ENTRIES = {
    {"福利", "com.gamebox.fuli", "personal", ""},
    {"论坛", "com.gamebox.bbs", "url", "https://bbs.gamebox.example/"},
    {"客服", "com.gamebox.kefu", "url", "https://kefu.gamebox.example/"},
    {"礼包", "com.gamebox.gift", "url", "https://gift.gamebox.example/"},
    {"攻略", "com.gamebox.guide", "url", "https://bbs.gamebox.example/guide"},
    {"活动", "com.gamebox.act", "url", "https://act.gamebox.example/"},
    {"账号", "com.gamebox.account", "url", "https://account.gamebox.example/"},
  };
  private static final Map<Integer, String[]> items = new ConcurrentSkipListMap<>();
  private static final Map<Integer, AtomicInteger> stock = new ConcurrentHashMap<>();
  private static final Set<String> claims = ConcurrentHashMap.newKeySet();
  private static final AtomicInteger ids = new AtomicInteger(100);

  static {
    publishFuli("gift", "新手礼包", "金币x100", 100);
    publishFuli("coupon", "充值券", "满10元减1元", 0);
  }

  private SuspendEndpoints() {}

  /** Publishes a welfare item with stock to claim; returns its id. */
  public static String publishFuli(String type, String title, String desc, int count) {
    int id = ids.incrementAndGet();
    stock.put(id, new AtomicInteger(count));
    items.put(id, new String[] {type, title, desc});
    return String.valueOf(id);
  }

  static void install(SdkServer s) {
    s.register("api.gamebox.example/9/float/menu", r -> {
      JSONArray data = new JSONArray();
      for (int i = 0; i < ENTRIES.length; i++) {
        String[] e = ENTRIES[i];
        boolean personal = "personal".equals(e[2]);
        data.put(obj("id", i + 1, "title", e[0], "package", e[1], "action", e[2], "url", e[3],
            "local", personal, "icon", "https://img.gamebox.example/float/icon.png?id=" + (i + 1),
            "notice_id", personal ? String.valueOf(ids.get()) : ""));
      }
      r.json(obj("errno", 0, "data", data).toString());
    });
    s.register("api.gamebox.example/9/fuli/list", r -> {
      String qid = r.param("qid");
      JSONArray list = new JSONArray();
      for (Map.Entry<Integer, String[]> e : items.entrySet()) {
        int id = e.getKey();
        list.put(obj("id", String.valueOf(id), "type", e.getValue()[0], "title", e.getValue()[1],
            "desc", e.getValue()[2], "img", "https://img.gamebox.example/float/icon.png?id=" + id,
            "url", "https://fuli.gamebox.example/claim?id=" + id + "&qid=" + qid,
            "available", stock.get(id).get() > 0 && !claims.contains(id + "/" + qid)));
      }
      r.json(obj("errno", 0, "data", obj("banner", "https://img.gamebox.example/float/icon.png?id=0", "list", list)).toString());
    });
    s.register("fuli.gamebox.example/claim", r -> {
      int id = Integer.parseInt(r.param("id"));
      AtomicInteger left = stock.get(id);
      boolean ok = left != null && left.get() > 0 && claims.add(id + "/" + r.param("qid"));
      if (ok) {
        left.decrementAndGet();
      }
      r.html(ok ? "领取成功" : "已领取或已领完");
    });
    s.register("img.gamebox.example/float/icon.png", r -> r.png(48, 48, Color.HSBtoRGB(Integer.parseInt(r.param("id")) / 7f, 0.6f, 0.9f)));
  }
}
