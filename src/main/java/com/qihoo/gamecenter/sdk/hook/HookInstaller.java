/*
 * Registers one ActivityLifecycleCallbacks on the application of the first activity passed to
 * install; later calls return at once. From then on, every activity in that application is logged
 * under the tag hook when it is created, resumed or destroyed.
 */
package com.qihoo.gamecenter.sdk.hook;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Hooks the game's activity lifecycle once, so the SDK's trace log shows each screen. */
public class HookInstaller {

    private static boolean installed;

    public static synchronized void install(Activity activity) {
        if (installed) {
            return;
        }
        // The flag is set under the class lock before registering, so two concurrent calls cannot
        // both register.
        installed = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { HookLogger.log("hook", "created " + a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { HookLogger.log("hook", "resumed " + a); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { HookLogger.log("hook", "destroyed " + a); }
        });
    }
}
