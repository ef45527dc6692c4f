/*
 * Stand-in for the game platform's pay server: orders for the wallet (AlipayHelper.pay) and
 * chat-app (WeixinPayManager.pay) routes and their wap page, bank quick pay (card query, confirm
 * with the SMS code), the pay history and the wallet auto-debit sign status. The four pay-task
 * endpoints read "k" (the DES key, RSA-encrypted) and "d" (the signed query, DES-encrypted), check
 * the sign with the app's secret and answer DES-encrypted. Orders stay unpaid: taking the money is
 * the billing services' part, which are not served.
 */
package server;

import static server.SdkServer.empty;
import static server.SdkServer.error;

import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PayEndpoints {
  /** The apps the platform knows: app key, app secret (the key the pay tasks sign with). */
  private static final Map<String, String> APPS = Map.of("examplegamekey0001", "examplegamesecret0001");
  /** Card BIN (first 6 digits): bank, bank_type, cardtype, sub_bank_code, max_money in fen. */
  private static final String[][] BINS = {
    {"622202", "工商银行", "ICBC", "DEBIT", "102", "5000000"},
    {"622700", "建设银行", "CCB", "DEBIT", "105", "5000000"},
    {"518710", "招商银行", "CMB", "CREDIT", "308", "2000000"},
  };
  private static final Set<String> CHANNELS = Set.of("IPAY_WEIXIN", "HEEPAY_WEIXIN", "HEEPAY_WEIXIN_WAP",
      "IPAY_WEIXIN_WAP", "CIB_WEIXIN_WAP", "FAC_WEIXIN_WAP", "NOW_WEIXIN_SDK");
  /** Orders in the order they were made. */
  private static final List<JSONObject> orders = Collections.synchronizedList(new ArrayList<>());
  private static final Map<String, String> signTokens = new ConcurrentHashMap<>();
  private static final Set<String> signedUsers = ConcurrentHashMap.newKeySet();
  private static final AtomicInteger ids = new AtomicInteger();
  private static final Random random = new Random();

  private PayEndpoints() {}

  interface Secure {
    JSONObject of(Map<String, String> p) throws Exception;
  }

  /** A bank quick-pay order for a known card; the SMS code sent to the player's phone is [1]. */
  public static String[] bankOrder(String qid, String cardNo, int amount) throws Exception {
    if (bin(cardNo) == null) {
      throw new IllegalArgumentException("unknown card " + cardNo);
    }
    String sms = String.format("%06d", random.nextInt(1000000));
    JSONObject o = newOrder(qid, "bank", "pay", amount).put("card_no", cardNo).put("sms", sms);
    return new String[] {o.getString("order_id"), sms};
  }

  static void install(SdkServer s) {
    s.register("mgame.example/pay/alipay_order.json", r -> r.json(order(r, "alipay").toString()));
    s.register("mgame.example/pay/weixin_order.json", r -> r.json(order(r, "weixin").toString()));
    s.register("mgame.example/pay/wap", r -> {
      JSONObject o = find(r.param("order_id"));
      String page = o == null ? "订单不存在" : "订单 " + o.optString("order_id") + "：" + o.optInt("amount") + " 分，"
          + ("unpaid".equals(o.optString("status")) ? "未支付" : o.optString("status"));
      r.html(page);
    });
    s.register("mgame.example/bankpay/query_card_no.json", r -> secure(r, true, p -> {
      String cardNo = new JSONObject(p.getOrDefault("quick_info", "{}")).optString("card_no");
      String[] b = bin(cardNo);
      if (b == null) {
        return error(600101, "暂不支持该银行卡");
      }
      boolean credit = "CREDIT".equals(b[3]);
      return error(0, "").put("bank", b[1]).put("bank_type", b[2]).put("cardtype", b[3])
          .put("channel_type", b[2] + "_QUICK").put("sub_bank_code", b[4]).put("max_money", Long.parseLong(b[5]))
          .put("card_no", cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4))
          .put("cardlastno", cardNo.substring(cardNo.length() - 4)).put("active", 1)
          .put("highrisk", p.containsKey("risk_control") ? 0 : 1)
          .put("ui_fields", new JSONArray(credit ? "[\"holder_name\",\"id_no\",\"mobile\",\"cvv2\",\"valid_date\"]"
              : "[\"holder_name\",\"id_no\",\"mobile\"]"));
    }));
    s.register("mgame.example/bankpay/confirmpay.json", r -> secure(r, true, p -> {
      JSONObject o = find(p.get("order_id"));
      if (o == null || !o.optString("user_id").equals(p.get("user_id")) || !"bank".equals(o.optString("pay_type"))) {
        return error(600110, "订单不存在");
      }
      if (!p.containsKey("qcookie") || !p.containsKey("tcookie")) {
        return error(4009911, "登录已失效").put("order_id", o.getString("order_id"));
      }
      if (!"unpaid".equals(o.optString("status"))) {
        return error(600120, "订单已处理").put("order_id", o.getString("order_id"));
      }
      if (!o.optString("sms").equals(p.get("smscode"))) {
        return error(600116, "短信验证码错误").put("order_id", o.getString("order_id"));
      }
      // the code is right: the bank's debit is billing, not served, so the order ends unpaid
      o.put("status", "failed");
      return error(600130, "银行扣款失败").put("order_id", o.getString("order_id"));
    }));
    s.register("mgame.example/page/history_list_v2", r -> secure(r, true, p -> {
      int page = Integer.parseInt(p.getOrDefault("page", "1"));
      int size = Integer.parseInt(p.getOrDefault("page_size", "15"));
      List<JSONObject> mine = new ArrayList<>();
      synchronized (orders) {
        for (JSONObject o : orders) {
          if (o.optString("user_id").equals(p.get("user_id"))
              && (!p.containsKey("order_type") || o.optString("order_type").equals(p.get("order_type")))
              && (!p.containsKey("type") || o.optString("pay_type").equals(p.get("type")))) {
            mine.add(0, o);
          }
        }
      }
      JSONArray data = new JSONArray();
      for (int i = (page - 1) * size; i >= 0 && i < Math.min(mine.size(), page * size); i++) {
        JSONObject o = mine.get(i);
        data.put(new JSONObject().put("order_id", o.get("order_id")).put("amount", o.get("amount"))
            .put("pay_type", o.get("pay_type")).put("order_type", o.get("order_type"))
            .put("status", o.get("status")).put("time", o.get("time")));
      }
      return error(0, "").put("total", mine.size()).put("page", page).put("page_size", size).put("data", data);
    }));
    s.register("mgame.example/zfbpay/query_sign_status.json", r -> secure(r, true, p -> {
      String qid = p.get("user_id");
      JSONObject sign = new JSONObject();
      if (signedUsers.contains(qid)) {
        sign.put("sign_url", "").put("token", "").put("account_id", "2088" + Math.abs(qid.hashCode()));
      } else {
        String token = Long.toHexString(random.nextLong());
        signTokens.put(token, qid);
        sign.put("sign_url", "https://mgame.example/zfbpay/sign?token=" + token).put("token", token).put("account_id", "");
      }
      return error(0, "").put("sign_data", sign);
    }));
    s.register("mgame.example/zfbpay/sign", r -> {
      String qid = signTokens.remove(String.valueOf(r.param("token")));
      if (qid != null) {
        signedUsers.add(qid);
      }
      String page = qid == null ? "签约链接已失效" : "签约成功";
      r.html(page);
    });
  }

  /** A wallet or chat-app order from the order URL's params: user_id, access_token, amount (fen), [channel]. */
  private static JSONObject order(SdkServer.Request r, String payType) {
    try {
      String qid = r.param("user_id");
      if (empty(qid) || empty(r.param("access_token"))) {
        return error(4010201, "access token无效");
      }
      int amount;
      try {
        amount = Integer.parseInt(String.valueOf(r.param("amount")));
      } catch (NumberFormatException e) {
        amount = 0;
      }
      String channel = r.params.getOrDefault("channel", "IPAY_WEIXIN");
      if (amount <= 0) {
        return error(400, "订单金额错误");
      }
      if ("weixin".equals(payType) && !CHANNELS.contains(channel)) {
        return error(400, "不支持的支付渠道");
      }
      JSONObject o = newOrder(qid, payType, r.params.getOrDefault("order_type", "pay"), amount);
      String id = o.getString("order_id");
      if ("alipay".equals(payType)) {
        return new JSONObject().put("code", "success").put("order_id", id).put("paydata",
            "out_trade_no=\"" + id + "\"&subject=\"" + r.params.getOrDefault("product_name", "") + "\"&total_fee=\""
                + String.format("%.2f", amount / 100.0) + "\"");
      }
      JSONObject paydata = new JSONObject().put("bank_trade_code", "T" + id).put("inner_trade_code", id)
          .put("channel_type", channel).put("angent_id", "")
          .put("url", channel.endsWith("_WAP") ? "https://mgame.example/pay/wap?order_id=" + id : "")
          .put("now_params", channel.startsWith("NOW_") ? "mhtOrderNo=" + id + "&mhtOrderAmt=" + amount : "");
      return new JSONObject().put("code", "S").put("order_id", id).put("paydata", paydata.toString());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static JSONObject newOrder(String qid, String payType, String orderType, int amount) throws Exception {
    JSONObject o = new JSONObject().put("order_id", String.valueOf(7000000 + ids.incrementAndGet()))
        .put("user_id", qid).put("pay_type", payType).put("order_type", orderType).put("amount", amount)
        .put("status", "unpaid").put("time", System.currentTimeMillis() / 1000);
    orders.add(o);
    return o;
  }

  private static JSONObject find(String orderId) {
    synchronized (orders) {
      for (JSONObject o : orders) {
        if (o.optString("order_id").equals(orderId)) {
          return o;
        }
      }
    }
    return null;
  }

  private static String[] bin(String cardNo) {
    if (cardNo == null || !cardNo.matches("\\d{16,19}")) {
      return null;
    }
    for (String[] b : BINS) {
      if (cardNo.startsWith(b[0])) {
        return b;
      }
    }
    return null;
  }

  /** Opens "k" and "d", checks the app, the sign and the login, and answers data's JSON (DES-encrypted when encrypt). */
  private static void secure(SdkServer.Request r, boolean encrypt, Secure data) throws IOException {
    String key = ServerCrypto.decryptKey(String.valueOf(r.param("k")));
    if (key == null || r.param("d") == null) {
      r.send(400, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
      return;
    }
    TreeMap<String, String> p = new TreeMap<>();
    ServerCrypto.openQuery(r.param("d"), key, p);
    String sign = p.remove("sign");
    String secret = APPS.get(p.get("app_key"));
    TreeMap<String, String> check = new TreeMap<>(p);
    SdkUtils.buildSignedQuery(check, String.valueOf(secret));
    JSONObject json;
    try {
      if (secret == null || !String.valueOf(check.get("sign")).equals(sign)) {
        json = error(4003, "签名错误");
      } else if (!p.containsKey("user_id") || !p.containsKey("access_token")) {
        json = error(4010201, "登录已失效");
      } else {
        json = data.of(p);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    r.send(200, "text/plain", (encrypt ? SdkUtils.encryptString(json.toString(), key) : json.toString())
        .getBytes(StandardCharsets.UTF_8));
  }
}
