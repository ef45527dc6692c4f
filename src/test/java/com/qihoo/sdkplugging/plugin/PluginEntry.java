/*
 * Plays the plugin the host loads in ApkPluggingManagerTest; each method appends to the static
 * calls list. doPluggingCommand answers command 16 with version 100 and command 17 with its dst,
 * and keeps the latest parameter in lastParam. The static fields are shared by every instance, so
 * the tests clear calls before each run. createActivityProxy and createServiceProxy supply the
 * Screen and Worker objects whose onCreate and onStartCommand the host proxies end up calling.
 */
package com.qihoo.sdkplugging.plugin;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.qihoo.sdkplugging.host.PluggingCommandCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The tests' main plugin (id 1, version 100). Robolectric's DexClassLoader reads no dex, so the
 * loader finds this entry through its parent, the test class path; it logs what the host asks.
 */
public class PluginEntry {
    public static final List<String> calls = new ArrayList<String>();
    public static Object lastParam;
    public static PluggingCommandCallback host;

    public boolean init(Activity activity, Handler hostHandler, PluggingCommandCallback hostPcb) {
        host = hostPcb;
        calls.add("init");
        // Reports success only when both an activity and a host handler were passed.
        return activity != null && hostHandler != null;
    }

    public Object doPluggingCommand(Integer dst, Integer src, Integer cmd, Object param) {
        calls.add(String.valueOf(cmd));
        lastParam = param;
        // Every instance answers 16 with 100, which is why a zip named version 200 fails its
        // version check; other commands besides 17 give null.
        return cmd == 16 ? (Object) 100 : cmd == 17 ? (Object) dst : null;
    }

    public Object createActivityProxy() {
        return new Screen();
    }

    public Object createServiceProxy() {
        return new Worker();
    }

    public static class Screen {
        public void onCreate(Activity activity, Bundle state) {
            TextView view = new TextView(activity);
            // The view type extra defaults to 0 when absent, giving "plugin view 0".
            view.setText("plugin view " + activity.getIntent().getIntExtra("PROXY.ACTIVITY_OPEN_VIEW_TYPE_ID", 0));
            activity.setContentView(view);
            calls.add("screen");
        }
    }

    public static class Worker {
        public int onStartCommand(Intent intent, int flags, int startId) {
            calls.add("service");
            return Service.START_STICKY;
        }
    }

    public void uninit() {
        calls.add("uninit");
    }
}
