/*
 * Runs a network diagnosis on a new thread for each call. It records whether the device has a
 * connection, probes each URL of the chosen type in turn, and logs the whole report at once. Then
 * it calls the caller's listener, if there is one, and every DiagnoseListener in the shared
 * ListenerRegistry. All of these calls come from that background thread.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.listener.ListenerRegistry;
import com.qihoo.gamecenter.sdk.common.net.ConnectionFactory;
import com.qihoo.gamecenter.sdk.common.util.Logger;
import com.qihoo.gamecenter.sdk.common.util.SdkUtils;

import java.net.HttpURLConnection;

/**
 * Network diagnosis: off the main thread it checks the device's network and whether each server
 * of the type answers (any HTTP status counts), logs the report, then tells the caller's listener
 * and the DiagnoseListeners the SDK registered at start.
 */
public class DiagnoseManager {

    private static final String TAG = "DiagnoseManager";
    private static final DiagnoseManager INSTANCE = new DiagnoseManager();

    public static DiagnoseManager getInstance() {
        return INSTANCE;
    }

    public void runDiagnose(final Context context, final DiagnoseType type, final DiagnoseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder report = new StringBuilder("network: ")
                        .append(SdkUtils.isNetworkConnected(context) ? "connected" : "none");
                // Probes run one after another with 5 s connect and read timeouts each, so the
                // three DEFAULT servers can take about 30 s in the worst case.
                for (String url : type.urls) {
                    report.append('\n').append(url).append(": ").append(probe(url));
                }
                Logger.info(TAG, report);
                if (listener != null) {
                    listener.onFinish();
                }
                for (Object registered : ListenerRegistry.getInstance().getListeners()) {
                    if (registered instanceof DiagnoseListener) {
                        ((DiagnoseListener) registered).onFinish();
                    }
                }
            }
        }).start();
    }

    private static String probe(String url) {
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = ConnectionFactory.open(url);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Any response code, 404 or 500 included, counts as an answer; only a thrown exception
            // marks the server unreachable.
            int code = conn.getResponseCode();
            return "HTTP " + code + ", " + (System.currentTimeMillis() - start) + " ms";
        } catch (Exception e) {
            return "unreachable (" + e + ")";
        } finally {
            // Disconnecting in finally releases the connection whether the probe returned or
            // threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
