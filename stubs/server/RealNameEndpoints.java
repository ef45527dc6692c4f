/*
 * Stand-in for the platform's real-name (ID) service: the authentication endpoint (its switch and
 * prompt flag, and the check of a name and an 18-character ID number: a real birth date and the
 * standard check character) and the anti-addiction status of a user: 0 not registered, else 1
 * (minor) or 2 (adult) from the birth date of the ID number registered.
 */
package server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RealNameEndpoints {
  private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

  /** The service's switch, and whether a gate shows the form (prompt). */
  public static volatile boolean switchOn = true;
  public static volatile boolean prompt = true;
  /** qid to the ID number registered. */
  public static final Map<String, String> registered = new ConcurrentHashMap<>();

  private RealNameEndpoints() {}

  static void install(SdkServer s) {
    s.register("pay.example/internal/authentication_v2.json", r -> {
      String code = "0";
      String msg = "";
      if (switchOn) {
        String id = String.valueOf(r.param("id")).trim().toUpperCase();
        msg = check(r.param("name"), id);
        code = "1";
        if (msg == null) {
          registered.put(String.valueOf(r.param("qid")), id);
          code = "999";
          msg = "认证成功";
        }
      }
      r.json(String.format("{\"ret\":{\"switch\":\"%s\",\"prompt\":\"%s\",\"code\":\"%s\",\"msg\":\"%s\"}}",
          switchOn ? 1 : 0, switchOn && prompt ? 1 : 0, code, msg));
    });
    s.register("pay.example/internal/anti_addiction.json", r -> {
      if (r.param("access_token") == null || r.param("access_token").isEmpty()) {
        r.json("{\"error_code\":4010,\"error_msg\":\"请先登录\"}");
        return;
      }
      String id = registered.get(String.valueOf(r.param("qid")));
      int status = id == null ? 0 : birth(id).plusYears(18).isAfter(LocalDate.now()) ? 1 : 2;
      r.json("{\"error_code\":0,\"content\":{\"ret\":[{\"status\":" + status + "}]}}");
    });
  }

  /** Null when the name and ID number pass, else the message for the user. */
  static String check(String name, String id) {
    if (name == null || name.trim().length() < 2) {
      return "请输入真实姓名";
    }
    if (!id.matches("\\d{17}[\\dX]")) {
      return "请输入18位身份证号码";
    }
    int sum = 0;
    for (int i = 0; i < 17; i++) {
      sum += (id.charAt(i) - '0') * WEIGHTS[i];
    }
    if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
      return "身份证号码有误";
    }
    try {
      return birth(id).isAfter(LocalDate.now()) ? "身份证号码有误" : null;
    } catch (DateTimeParseException e) {
      return "身份证号码有误";
    }
  }

  private static LocalDate birth(String id) {
    return LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
  }
}
