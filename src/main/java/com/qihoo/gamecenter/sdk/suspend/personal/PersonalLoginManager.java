/*
 * Registers and unregisters a caller's receiver for the action_login_finish broadcast. Both
 * methods do nothing when the context or the receiver is null. They log any failure instead of
 * throwing it. Callers should pair each register with an unregister on the same context so the
 * receiver does not outlive it.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.gamecenter.sdk.common.util.Logger;

public class PersonalLoginManager {

    public static void registerLoginReceiver(Context context, BroadcastReceiver loginReceiver) {
        if (context == null || loginReceiver == null) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_login_finish");
            // from Android 14 on (targetSdk 34) a receiver of app broadcasts must say whether it is exported
            if (Build.VERSION.SDK_INT >= 33) {
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
                context.registerReceiver(loginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Older platforms have no export flag, so the plain two-argument registration is
                // used.
                context.registerReceiver(loginReceiver, intentFilter);
            }
        } catch (Throwable exc) {
            Logger.error("PersonalLoginManager", "reg exc: ", exc);
            return;
        }
        return;
    }

    public static void unregisterLoginReceiver(Context context, BroadcastReceiver loginReceiver) {
        if (context == null || loginReceiver == null) {
            return;
        }
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which lands in the catch and is only logged.
            context.unregisterReceiver(loginReceiver);
        } catch (Throwable exc) {
            Logger.error("PersonalLoginManager", "unreg exc: ", exc);
            return;
        }
        return;
    }
}
