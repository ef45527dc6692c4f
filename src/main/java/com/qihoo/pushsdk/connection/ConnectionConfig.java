/*
 * Holds the shared connection settings as one instance that PushClient reads at connect time and
 * on each timeout; setters change what the next reads see.
 */
package com.qihoo.pushsdk.connection;

import com.qihoo.pushsdk.cx.PushClientConfig;

/**
 * Settings of the long connection that PushClient reads. The server is host:port; the system
 * property {@code matrix.push.server} (for example 127.0.0.1:5224) takes its place.
 */
public class ConnectionConfig {
    public static final String SERVER_PROPERTY = "matrix.push.server";
    private static final ConnectionConfig instance = new ConnectionConfig();
    /**
     * Defaults in milliseconds: 240000 (4 minutes) idle before a ping, 30000 for the ping answer
     * and for connecting.
     */
    private long heartBeatTimeOut = 4 * 60 * 1000;
    private long readTimeOut = 30 * 1000;
    private long connectTimeOut = 30 * 1000;
    private String appId;

    public static ConnectionConfig getInstance() {
        return instance;
    }

    /**
     * A non-empty system property wins; otherwise PushClientConfig chooses the test or production
     * server. The value must contain a colon, since PushClient splits host and port at the last
     * one.
     */
    public String getServer() {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && server.length() > 0) {
            return server;
        }
        return PushClientConfig.isIsTestServer() ? "test.push.gamesdk.example:5224" : "push.gamesdk.example:5224";
    }

    public long getHeartBeatTimeOut() {
        return heartBeatTimeOut;
    }

    public void setHeartBeatTimeOut(long timeOut) {
        heartBeatTimeOut = timeOut;
    }

    public long getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(long timeOut) {
        readTimeOut = timeOut;
    }

    public long getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(long timeOut) {
        connectTimeOut = timeOut;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
