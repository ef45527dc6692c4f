/*
 * Stand-in for the plugin cloud: the plugin init config (PluginDownloader's init URL), listing the
 * plugin zips published here with their MD5 and whether the app's copy needs the update, and the
 * zips themselves.
 */
package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PluginEndpoints {
  static final String HOST = "open.mgame.example";
  private static final Map<Integer, Integer> versions = new ConcurrentHashMap<>();
  private static final Map<Integer, byte[]> zips = new ConcurrentHashMap<>();
  /** The real-name codes of the config (authentication_login, _pay): 0 none, 1 first time, 2 and 3 every time. */
  public static volatile int authLogin;
  public static volatile int authPay;

  private PluginEndpoints() {}

  /** Publishes version of plugin id: the config lists it from now on. */
  public static void publish(int id, int version, byte[] zip) {
    zips.put(id, zip);
    versions.put(id, version);
  }

  static void install(SdkServer s) {
    s.register(HOST + "/base/init", r -> r.json(config(r.param("plugin")).toString()));
    s.register(HOST + "/plugin/zip", r -> {
      byte[] zip = zips.get(Integer.valueOf(r.param("id")));
      if (zip == null || !String.valueOf(versions.get(Integer.valueOf(r.param("id")))).equals(r.param("version"))) {
        r.send(404, "text/plain", "no such plugin".getBytes(StandardCharsets.UTF_8));
      } else {
        r.send(200, "application/zip", zip);
      }
    });
  }

  /** plugin: the app's copies as "id|version,..."; each published plugin with is_upgrade when newer. */
  private static JSONObject config(String plugin) {
    Map<Integer, Integer> local = new HashMap<>();
    for (String item : plugin == null ? new String[0] : plugin.split(",")) {
      String[] idVersion = item.split("\\|");
      if (idVersion.length == 2) {
        local.put(Integer.valueOf(idVersion[0].trim()), Integer.valueOf(idVersion[1].trim()));
      }
    }
    try {
      JSONArray plugins = new JSONArray();
      for (Map.Entry<Integer, Integer> p : versions.entrySet()) {
        int id = p.getKey();
        int version = p.getValue();
        Integer have = local.get(id);
        plugins.put(new JSONObject()
            .put("module_id", id)
            .put("version", version)
            .put("plugin_url", "https://" + HOST + "/plugin/zip?id=" + id + "&version=" + version)
            .put("plugin_md5", md5(zips.get(id)))
            .put("is_upgrade", have == null || have < version)
            .put("plugin_status", true)
            .put("sign_check", 0));
      }
      return new JSONObject().put("errno", 0).put("data", new JSONObject().put("plugin", plugins)
          .put("authentication_login", authLogin).put("authentication_pay", authPay));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String md5(byte[] data) {
    try {
      return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
