/*
 * Stand-in for the platform pay server's endpoints of the SDK pay screens (the pay password and
 * its small-amount password-free limit, the pay result of an order) and for the ad server's
 * pay-success popup with its picture. Orders are made unpaid; only a test pays one (pay).
 */
package server;

import static server.SdkServer.empty;
import static server.SdkServer.error;
import static server.SdkServer.obj;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;

public final class PayScreenEndpoints {
  private static final class Order {
    String qid;
    int amount, coupon;
    boolean paid;
  }

  private static final Map<String, Order> orders = new ConcurrentHashMap<>();
  /** qid -> limit in fen, when its password-free limit is on. */
  public static final Map<String, Long> limits = new ConcurrentHashMap<>();
  public static final AtomicInteger adRequests = new AtomicInteger();
  private static final AtomicInteger ids = new AtomicInteger(5000);

  private PayScreenEndpoints() {}

  /** A new unpaid order of qid, amounts in fen; returns its id. */
  public static String newOrder(String qid, int amount, int coupon) {
    Order o = new Order();
    o.qid = qid;
    o.amount = amount;
    o.coupon = coupon;
    String id = "PO" + ids.incrementAndGet();
    orders.put(id, o);
    return id;
  }

  /** The player paid the order (tests only). */
  public static void pay(String orderId) {
    orders.get(orderId).paid = true;
  }

  static void install(SdkServer s) {
    s.register("mgame.example/pay/pwd_info", r -> {
      String qid = r.param("qid");
      if (empty(qid) || empty(r.param("access_token"))) {
        r.json(error(4010201, "登录已失效").toString());
        return;
      }
      Long limit = limits.get(qid);
      r.json(obj("error_code", 0, "data", obj("pwd_set", QcoinEndpoints.account(qid).mobilePwd != null,
          "limit_switch", limit != null, "limit_amount", limit != null ? limit : 20000L,
          "limit_amounts", new JSONArray().put(20000).put(50000).put(100000))).toString());
    });
    s.register("mgame.example/pay/pwd_limit", r -> {
      String qid = r.param("qid");
      long amount = parse(r.param("amount"));
      if (empty(qid) || empty(r.param("access_token"))) {
        r.json(error(4010201, "登录已失效").toString());
      } else if (QcoinEndpoints.account(qid).mobilePwd == null) {
        r.json(error(600201, "请先设置手机支付密码").toString());
      } else if (amount <= 0 || amount > 100000) {
        r.json(error(600202, "额度不在可选范围").toString());
      } else {
        if ("Y".equals(r.param("switch"))) {
          limits.put(qid, amount);
        } else {
          limits.remove(qid);
        }
        r.json(obj("error_code", 0).toString());
      }
    });
    s.register("mgame.example/pay/order_result", r -> {
      Order o = orders.get(String.valueOf(r.param("order_id")));
      if (o == null || !o.qid.equals(r.param("qid"))) {
        r.json(error(400, "订单不存在").toString());
        return;
      }
      r.json(obj("error_code", 0, "data", obj("status", o.paid ? "paid" : "unpaid", "amount", o.amount,
          "coupon_amount", o.coupon)).toString());
    });
    s.register("ads.example/9/popup/pay", r -> {
      adRequests.incrementAndGet();
      long rmb = parse(r.param("rmb"));
      if (empty(r.param("appkey")) || rmb <= 0) {
        r.json(obj("content", obj("errno", "1")).toString());
        return;
      }
      r.json(obj("content", obj("errno", "0", "data", obj("id", "9", "pic_url", "https://ads.example/9/pic/pay.png",
          "pic_type", "1", "qq", "", "webview", "https://ads.example/9/page/pay?rmb=" + rmb))).toString());
    });
    s.register("ads.example/9/pic/pay.png", r -> r.png(62, 46, Color.ORANGE.getRGB()));
  }

  private static long parse(String s) {
    try {
      return Long.parseLong(s);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
