/*
 * Stand-in for the game platform's servers (SDK API, pay, share, ads, plugin downloads): a small
 * HTTP server on 127.0.0.1 that answers the SDK's endpoints from the request and a little
 * in-memory state. start() points the SDK at it through ConnectionFactory's setting.
 */
package server;

import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {

  /** Answers one request. */
  public interface Endpoint {
    void handle(Request request) throws IOException;
  }

  private static SdkServer running;

  private final HttpServer http;
  private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();

  private SdkServer() throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", this::dispatch);
  }

  /** Starts the server once per process (or returns the running one) and points the SDK at it. */
  public static synchronized SdkServer start() throws IOException {
    if (running == null) {
      running = new SdkServer();
      // each area adds its endpoints here
      PluginEndpoints.install(running);
      BulletinEndpoints.install(running);
      ShareEndpoints.install(running);
      QcoinEndpoints.install(running);
      SuspendEndpoints.install(running);
      LoginEndpoints.install(running);
      PayEndpoints.install(running);
      RealNameEndpoints.install(running);
      PayScreenEndpoints.install(running);
      running.http.start();
    }
    System.setProperty(ConnectionFactory.BASE_PROPERTY, running.baseUrl());
    return running;
  }

  /** Stops answering: the SDK then sees its server as down. */
  public static synchronized void stop() {
    if (running != null) {
      running.http.stop(0);
      running = null;
    }
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  /** path is the code's URL without its scheme, e.g. "api.example/plugin/config". */
  public void register(String path, Endpoint endpoint) {
    endpoints.put("/" + path, endpoint);
  }

  /** A JSON object of key, value pairs. */
  static JSONObject obj(Object... kv) {
    try {
      JSONObject o = new JSONObject();
      for (int i = 0; i < kv.length; i += 2) {
        o.put((String) kv[i], kv[i + 1]);
      }
      return o;
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The pay server's answer: {"error_code": code, "error": msg}. */
  static JSONObject error(int code, String msg) {
    return obj("error_code", code, "error", msg);
  }

  static boolean empty(String s) {
    return s == null || s.isEmpty();
  }

  private void dispatch(HttpExchange exchange) throws IOException {
    Request request = new Request(exchange);
    Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
    try {
      if (endpoint == null) {
        request.send(404, "text/plain", "no endpoint".getBytes(StandardCharsets.UTF_8));
      } else {
        endpoint.handle(request);
      }
    } catch (RuntimeException e) {
      request.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    } finally {
      exchange.close();
    }
  }

  /** One request: its parameters (query and urlencoded body), its raw body, and the answer. */
  public static final class Request {
    public final HttpExchange exchange;
    public final byte[] body;
    public final Map<String, String> params = new ConcurrentHashMap<>();

    Request(HttpExchange exchange) throws IOException {
      this.exchange = exchange;
      body = exchange.getRequestBody().readAllBytes();
      parse(exchange.getRequestURI().getRawQuery());
      String type = exchange.getRequestHeaders().getFirst("Content-Type");
      if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
        parse(new String(body, StandardCharsets.UTF_8));
      }
    }

    public String param(String name) {
      return params.get(name);
    }

    public void json(String json) throws IOException {
      send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A page whose body is text. */
    public void html(String text) throws IOException {
      send(200, "text/html; charset=utf-8", ("<html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A picture of one colour. */
    public void png(int width, int height, int rgb) throws IOException {
      BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      for (int x = 0; x < width; x++) {
        for (int y = 0; y < height; y++) {
          img.setRGB(x, y, rgb);
        }
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(img, "png", png);
      send(200, "image/png", png.toByteArray());
    }

    public void send(int status, String type, byte[] data) throws IOException {
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
      if (data.length > 0) {
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(data);
        }
      }
    }

    private void parse(String query) {
      if (query == null || query.isEmpty()) {
        return;
      }
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        try {
          params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
          // not a form: leave it to the endpoint's body
        }
      }
    }
  }
}
