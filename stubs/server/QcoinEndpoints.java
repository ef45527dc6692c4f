/*
 * Stand-in for the platform pay server's wallet-coin endpoints (the com.zentero.qcoinpay library):
 * an order created for a logged-in user, the order's record signed with its key, paying with the
 * pay password, setting it with a security question, resetting it with an SMS code, and the mobile
 * pay password. Every account keeps its balance and passwords in memory.
 */
package server;

import static server.SdkServer.empty;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public final class QcoinEndpoints {
  private static final String BASE = "mgame.example/qcoinpay/";

  /**
   * A user's wallet: balance in fen (none: the stand-in takes no money, so only a test gives one),
   * passwords, bound phone ("" none), the last SMS code sent.
   */
  public static final class Account {
    public long balance;
    public String payPwd;
    public String questionId = "";
    public String answer;
    public String mobilePwd;
    public String phone = "";
    public String smsCode;
  }

  private static final class Order {
    String qid, secKey, trade, appId, appKey;
    long amount;
    boolean paid;
  }

  private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
  private static final Map<String, Order> orders = new ConcurrentHashMap<>();
  /** Tokens whose order record is changed after signing, as a tampered answer would be. */
  public static final Set<String> tampered = ConcurrentHashMap.newKeySet();
  private static final Random random = new Random();

  private QcoinEndpoints() {}

  public static Account account(String qid) {
    return accounts.computeIfAbsent(qid, k -> new Account());
  }

  /** A new unpaid order of amount (yuan) for qid: {token, secKey, trade code}. */
  public static String[] newOrder(String qid, String amount, String appId, String appKey) {
    Order o = new Order();
    o.qid = qid;
    o.amount = new BigDecimal(amount).movePointRight(2).longValue();
    o.appId = appId;
    o.appKey = appKey;
    o.secKey = Long.toHexString(random.nextLong());
    o.trade = "QC" + System.nanoTime();
    String token = Long.toHexString(random.nextLong()) + o.trade;
    orders.put(token, o);
    return new String[] {token, o.secKey, o.trade};
  }

  interface Handler {
    JSONObject answer(SdkServer.Request r, Order o, Account a) throws Exception;
  }

  static void install(SdkServer s) {
    s.register(BASE + "create_order", r -> {
      if (empty(r.param("qid")) || empty(r.param("q")) || empty(r.param("t"))) {
        r.json(answer("1008", "用户信息已失效，请重新登录").toString());
        return;
      }
      String[] o = newOrder(r.param("qid"), r.param("amount"), r.param("app_id"), r.param("app_key"));
      r.json(json(() -> answer("0000", "").put("record",
          new JSONObject().put("token", o[0]).put("seckey", o[1]).put("mer_trade_code", o[2]))));
    });
    signed(s, "order_info", (r, o, a) -> {
      JSONObject record = new JSONObject().put("mer_trade_code", o.trade).put("amount", yuan(o.amount))
          .put("balance", yuan(a.balance)).put("payTypes", "MOBILE_QCOIN").put("userBindPhone", a.phone)
          .put("userId", o.qid).put("userName", o.qid).put("appId", o.appId).put("appKey", o.appKey)
          .put("questionId", a.questionId).put("mobilePwdFlag", a.mobilePwd == null ? "N" : "Y");
      Map<String, String> fields = new TreeMap<>();
      for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
        String key = keys.next();
        fields.put(key, record.getString(key));
      }
      record.put("sign", sign(fields, o.secKey));
      if (tampered.contains(r.param("token"))) {
        record.put("amount", "0.01");
      }
      return answer("0000", "").put("record", record);
    });
    signed(s, "pay", (r, o, a) -> {
      if (o.paid) {
        return answer("600104", "订单已支付");
      }
      if (a.payPwd == null || !a.payPwd.equals(r.param("pay_pwd"))) {
        return answer("600102", "支付密码错误，请重新输入");
      }
      if (a.balance < o.amount) {
        return answer("600103", "钱包余额不足");
      }
      a.balance -= o.amount;
      o.paid = true;
      return answer("0000", "支付成功").put("record", new JSONObject().put("mer_trade_code", o.trade));
    });
    signed(s, "set_pay_pwd", (r, o, a) -> {
      a.payPwd = r.param("pay_pwd");
      a.questionId = r.param("question_id");
      a.answer = r.param("answer");
      return answer("0000", "");
    });
    signed(s, "sms_code", (r, o, a) -> {
      if (a.phone.isEmpty()) {
        return answer("600115", "未绑定手机");
      }
      a.smsCode = String.format("%06d", random.nextInt(1000000));
      return answer("0000", "").put("smscodelen", 6);
    });
    signed(s, "reset_pay_pwd", (r, o, a) -> {
      if (!a.phone.isEmpty() && (a.smsCode == null || !a.smsCode.equals(r.param("sms_code")))) {
        return answer("600116", "验证码错误");
      }
      a.payPwd = r.param("pay_pwd");
      a.smsCode = null;
      return answer("0000", "");
    });
    s.register(BASE + "mobile_pwd", r -> {
      if (empty(r.param("qid"))) {
        r.json(answer("1008", "用户信息已失效，请重新登录").toString());
        return;
      }
      account(r.param("qid")).mobilePwd = "clear".equals(r.param("action")) ? null : r.param("password");
      r.json(answer("0000", "").toString());
    });
  }

  /** An endpoint of an order: its token known, the request signed with the order's key, the user matching. */
  private static void signed(SdkServer s, String path, Handler handler) {
    s.register(BASE + path, r -> r.json(json(() -> {
      Order o = orders.get(String.valueOf(r.param("token")));
      if (o == null) {
        return answer("600001", "订单不存在");
      }
      if (!sign(r.params, o.secKey).equals(r.param("sign"))) {
        return answer("600002", "签名错误");
      }
      if (r.param("user_id") != null && !o.qid.equals(r.param("user_id"))) {
        return answer("600120", "用户信息不符");
      }
      return handler.answer(r, o, account(o.qid));
    })));
  }

  interface Json {
    JSONObject make() throws Exception;
  }

  private static String json(Json json) throws IOException {
    try {
      return json.make().toString();
    } catch (Exception e) {
      throw new IOException(e);
    }
  }

  private static JSONObject answer(String code, String msg) {
    try {
      return new JSONObject().put("result_code", code).put("result_msg", msg);
    } catch (org.json.JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** MD5 of the sorted "k=v&..." but sign, followed by the key. */
  private static String sign(Map<String, String> params, String key) {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
      if (!"sign".equals(e.getKey())) {
        sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
      }
    }
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(sb.append(key).toString().getBytes("UTF-8"))) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String yuan(long fen) {
    return BigDecimal.valueOf(fen, 2).toPlainString();
  }
}
