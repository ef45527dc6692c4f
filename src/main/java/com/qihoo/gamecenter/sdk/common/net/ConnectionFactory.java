package com.qihoo.gamecenter.sdk.common.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The one place where the SDK opens its HTTP connections. With the system property
 * {@code matrix.server.base} set (for example {@code http://127.0.0.1:8123}), every URL the code
 * names goes to that base instead, with its host kept as the first path segment:
 * {@code https://api.example/a?b=1} becomes {@code http://127.0.0.1:8123/api.example/a?b=1}.
 * Without the setting the code's own URLs stand.
 */
public final class ConnectionFactory {
  public static final String BASE_PROPERTY = "matrix.server.base";

  private ConnectionFactory() {}

  public static String resolve(String url) {
    String base = System.getProperty(BASE_PROPERTY);
    if (base == null || base.isEmpty() || url == null) {
      return url;
    }
    int scheme = url.indexOf("://");
    if (scheme < 0) {
      return url;
    }
    String rest = url.substring(scheme + 3);
    if (rest.startsWith(base.substring(base.indexOf("://") + 3))) {
      return url;
    }
    return base + "/" + rest;
  }

  public static HttpURLConnection open(String url) throws IOException {
    return (HttpURLConnection) new URL(resolve(url)).openConnection();
  }
}
