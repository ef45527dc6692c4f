/*
 * Runs one socket session per start(): the worker thread connects, binds, then reads lines until
 * the socket closes, a read fails or stop() is called, passing binds and parsed packets to the
 * callback. The volatile working flag is shared with the thread, and socket and writer are
 * published under the object lock for stop() and sendCommand on other threads.
 */
package com.qihoo.pushsdk.cx;

import com.qihoo.pushsdk.callback.PushClientCallback;
import com.qihoo.pushsdk.connection.ConnectionConfig;
import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The long connection to the push server, on its own thread. Lines of UTF-8 text: the client
 * sends "BIND &lt;appId&gt; &lt;uid&gt;", "PING" and "CMD &lt;cmd&gt; &lt;data&gt;"; the server
 * answers "BOUND" and "PONG" and sends "MSG &lt;id&gt; &lt;content&gt;". After a heartbeat
 * interval without a line the client pings; without an answer within the read timeout the
 * connection counts as lost. However the connection ends, onConnectCanceled follows.
 */
public class PushClient implements Runnable {
    private static final String TAG = "PushClient";
    private final String uid;
    private final PushClientCallback callback;
    private volatile boolean working;
    private Socket socket;
    private Writer out;

    public PushClient(String uid, PushClientCallback callback) {
        this.uid = uid;
        this.callback = callback;
    }

    public String getUid() {
        return uid;
    }

    /** True from start() until the connection ends. */
    public boolean isWorking() {
        return working;
    }

    public synchronized void start() {
        if (working) {
            return;
        }
        working = true;
        new Thread(this, TAG).start();
    }

    public synchronized void stop() {
        // Closing the socket unblocks a pending connect or readLine with an exception, which ends
        // run() through its finally block.
        working = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "close", e);
        }
    }

    public void sendCommand(String cmd, String data) {
        send("CMD " + cmd + " " + data);
    }

    private synchronized boolean send(String line) {
        try {
            // Before run() has created the writer, out is null and the send fails into the catch,
            // returning false.
            out.write(line + "\n");
            out.flush();
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "send failed: " + line, e);
            return false;
        }
    }

    @Override
    public void run() {
        ConnectionConfig config = ConnectionConfig.getInstance();
        try {
            String server = config.getServer();
            int colon = server.lastIndexOf(':');
            Socket s = new Socket();
            // Checked under the lock: if stop() ran before this point, the thread returns without
            // connecting, and the finally block still reports onConnectCanceled.
            synchronized (this) {
                if (!working) {
                    return;
                }
                socket = s;
            }
            s.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))),
                    (int) config.getConnectTimeOut());
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            synchronized (this) {
                out = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
            }
            LogUtils.d(TAG, "connected to " + server + ", uid " + uid);
            // A failed BIND counts as an unanswered ping, so the first idle timeout ends the
            // session instead of pinging.
            boolean pinged = !send("BIND " + config.getAppId() + " " + uid);
            s.setSoTimeout((int) config.getHeartBeatTimeOut());
            while (working) {
                String line;
                try {
                    line = in.readLine();
                } catch (SocketTimeoutException e) {
                    if (pinged || !send("PING")) {
                        throw e;
                    }
                    pinged = true;
                    // After a PING the wait shrinks to the read timeout, 30 s by default instead
                    // of 240 s.
                    s.setSoTimeout((int) config.getReadTimeOut());
                    continue;
                }
                if (line == null) {
                    break;
                }
                // Any line answers a ping, not only PONG, and restores the heartbeat wait.
                if (pinged) {
                    pinged = false;
                    s.setSoTimeout((int) config.getHeartBeatTimeOut());
                }
                if ("BOUND".equals(line)) {
                    callback.onBindSuccess();
                } else {
                    // PONG and other non-MSG lines parse to null and are dropped; the callback's
                    // return value is not used.
                    MessagePacket packet = MessagePacket.parse(line);
                    if (packet != null) {
                        callback.onMessageReceived(packet);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "connection ended: " + e);
        } finally {
            // stop() clears working, so isWorking is false before onConnectCanceled runs once for
            // this session.
            stop();
            LogUtils.d(TAG, "disconnected, uid " + uid);
            callback.onConnectCanceled();
        }
    }
}
