package com.qihoo.gamecenter.sdk.common.net;

import com.qihoo.gamecenter.sdk.common.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The one place where the SDK opens its HTTP connections. With the system property
 * {@code matrix.server.base} set (for example {@code http://127.0.0.1:8123}), every URL the code
 * names goes to that base instead, with its host kept as the first path segment:
 * {@code https://api.example/a?b=1} becomes {@code http://127.0.0.1:8123/api.example/a?b=1}.
 * Without the setting the code's own URLs stand.
 */
public final class ConnectionFactory {
  public static final String BASE_PROPERTY = "matrix.server.base";
  public static final String FORM = "application/x-www-form-urlencoded; charset=utf-8";
  private static final int TIMEOUT_MS = 15000;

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

  /**
   * One request: a GET when body is null, else a POST of body with the given Content-Type. Returns
   * the answer's bytes; a status other than 2xx is an IOException.
   */
  public static byte[] fetch(String url, String type, byte[] body) throws IOException {
    HttpURLConnection conn = open(url);
    try {
      conn.setConnectTimeout(TIMEOUT_MS);
      conn.setReadTimeout(TIMEOUT_MS);
      if (body != null) {
        conn.setDoOutput(true);
        if (type != null) {
          conn.setRequestProperty("Content-Type", type);
        }
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      }
      int code = conn.getResponseCode();
      if (code / 100 != 2) {
        throw new IOException("HTTP " + code + " from " + url);
      }
      InputStream in = conn.getInputStream();
      byte[] answer = FileUtils.readAll(in);
      in.close();
      return answer;
    } finally {
      conn.disconnect();
    }
  }

  /**
   * Saves what a GET of url answers into the file at path; false (and no file) on a failure. The
   * file appears whole: it is written beside path and then renamed, so two downloads of the same
   * path, or a reader that finds it, never see it half-written.
   */
  public static boolean download(String url, String path) {
    File file = new File(path);
    File part = null;
    try {
      byte[] data = fetch(url, null, null);
      part = File.createTempFile("download", ".part", file.getAbsoluteFile().getParentFile());
      FileOutputStream out = new FileOutputStream(part);
      try {
        out.write(data);
      } finally {
        out.close();
      }
      if (!part.renameTo(file)) {
        throw new IOException("can't rename to " + path);
      }
      return true;
    } catch (IOException e) {
      if (part != null) {
        part.delete();
      }
      file.delete();
      return false;
    }
  }

  /** The params as an urlencoded form (a null value is sent empty). */
  public static String form(Map<?, ?> params) {
    StringBuilder form = new StringBuilder();
    try {
      for (Map.Entry<?, ?> entry : params.entrySet()) {
        Object value = entry.getValue();
        form.append(form.length() > 0 ? "&" : "")
            .append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
            .append(value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8"));
      }
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
    return form.toString();
  }
}
