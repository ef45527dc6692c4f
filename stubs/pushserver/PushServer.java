/*
 * Stand-in for the push server (long connection): a plain server on 127.0.0.1 that speaks
 * PushClient's line protocol. It binds each client ("BIND appId uid" -> "BOUND"), answers
 * "PING" with "PONG", records "CMD" lines, and sends the messages a run gives it ("MSG id
 * content"; queued until a client is bound). start() points the client at it through the
 * system property matrix.push.server.
 */
package pushserver;

import com.qihoo.pushsdk.connection.ConnectionConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushServer {
  private static PushServer running;

  private final ServerSocket socket;
  /** Bound clients: uid -> their writer. */
  private final Map<String, Writer> clients = new ConcurrentHashMap<>();
  private final List<String> queued = new ArrayList<>();
  /** What clients sent: "BIND appId uid", "CMD ..." (pings left out). */
  public final List<String> received = new CopyOnWriteArrayList<>();

  private PushServer() throws IOException {
    socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread accept = new Thread(() -> {
      while (!socket.isClosed()) {
        try {
          Socket client = socket.accept();
          new Thread(() -> serve(client), "PushServer-client").start();
        } catch (IOException e) {
          return;
        }
      }
    }, "PushServer");
    accept.setDaemon(true);
    accept.start();
  }

  public static synchronized PushServer start() throws IOException {
    if (running == null) {
      running = new PushServer();
    }
    System.setProperty(ConnectionConfig.SERVER_PROPERTY, "127.0.0.1:" + running.socket.getLocalPort());
    return running;
  }

  public static synchronized void stop() throws IOException {
    if (running != null) {
      running.dropClients();
      running.socket.close();
      running = null;
    }
  }

  /** Sends a message to every bound client, or keeps it for the next one to bind. */
  public synchronized void send(long id, String content) {
    String line = "MSG " + id + " " + content;
    if (clients.isEmpty()) {
      queued.add(line);
    }
    for (Writer out : clients.values()) {
      write(out, line);
    }
  }

  /** Closes every connection, as a server restart would. */
  public synchronized void dropClients() throws IOException {
    for (Writer out : clients.values()) {
      out.close();
    }
    clients.clear();
  }

  public boolean isBound(String uid) {
    return clients.containsKey(uid);
  }

  /** Waits up to timeoutMs until the number of bound clients is n. */
  public boolean awaitClients(int n, long timeoutMs) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMs;
    while (clients.size() != n && System.currentTimeMillis() < end) {
      Thread.sleep(10);
    }
    return clients.size() == n;
  }

  private void serve(Socket client) {
    String uid = null;
    Writer out = null;
    try (Socket s = client;
         BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
      out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
      for (String line; (line = in.readLine()) != null; ) {
        if (line.equals("PING")) {
          write(out, "PONG");
          continue;
        }
        received.add(line);
        String[] parts = line.split(" ");
        if (parts[0].equals("BIND") && parts.length == 3) {
          synchronized (this) {
            uid = parts[2];
            write(out, "BOUND");
            for (String queuedLine : queued) {
              write(out, queuedLine);
            }
            queued.clear();
            clients.put(uid, out);
          }
        }
      }
    } catch (IOException e) {
      // the connection ended
    } finally {
      if (uid != null) {
        clients.remove(uid, out);
      }
    }
  }

  private static void write(Writer out, String line) {
    try {
      synchronized (out) {
        out.write(line + "\n");
        out.flush();
      }
    } catch (IOException e) {
      // a closed client: it leaves the map when its reader ends
    }
  }
}
