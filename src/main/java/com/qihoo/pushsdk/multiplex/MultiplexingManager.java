/*
 * Built with a context that is also its listener; register() sets up the receiver, announces this
 * app and allows start, and from then on the receiver turns a later announcement of the same type
 * from another package into a stop. The blocked flag is shared between the receiver and callers
 * through isBlocked.
 */
package com.qihoo.pushsdk.multiplex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.pushsdk.utils.LogUtils;

/**
 * Keeps one push service among the apps that carry the SDK: a service that registers announces
 * itself with the kill-tag broadcast and may start; an older one of the same type in another app
 * hears it, is blocked and must stop.
 */
public class MultiplexingManager {
    private final Context context;
    private final MultiplexingListener listener;
    private final String killTag;
    private final String type;
    private volatile boolean blocked = true;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String pkg = intent.getStringExtra("package");
            if (!blocked && TextUtils.equals(type, intent.getStringExtra("type"))
                    && !TextUtils.equals(pkg, context.getPackageName())) {
                LogUtils.d("MultiplexingManager", "taken over by " + pkg);
                blocked = true;
                listener.onStopRequired();
            }
        }
    };

    public MultiplexingManager(Context context, String killTag, String type) {
        this.context = context;
        // The context must implement MultiplexingListener, or construction fails with
        // ClassCastException.
        this.listener = (MultiplexingListener) context;
        this.killTag = killTag;
        this.type = type;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(killTag);
        // From API 33 the receiver is registered as exported so announcements from other apps
        // reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        context.sendBroadcast(new Intent(killTag).putExtra("package", context.getPackageName()).putExtra("type", type));
        blocked = false;
        listener.onStartAllowed();
    }

    public void unregister() {
        // Blocked first so a broadcast arriving during unregistration is ignored; unregistering
        // twice throws, which is caught and logged.
        blocked = true;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            LogUtils.d("MultiplexingManager", "not registered", e);
        }
    }

    public boolean isBlocked() {
        return blocked;
    }
}
