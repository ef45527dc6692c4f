/*
 * Shows a toast from any thread. Every public overload ends in the four-argument show, which drops
 * bad input and then builds the toast inside a Runnable. That Runnable runs at once when the
 * caller is on the main looper, and is posted to the main looper otherwise.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Shows a toast on the main thread, from any thread. */
public class ToastHelper {

    public static void show(Context ctx, String msg) {
        show(ctx, msg, Toast.LENGTH_SHORT, -1);
    }

    public static void showToast(Context ctx, String msg, int gravity) {
        show(ctx, msg, Toast.LENGTH_SHORT, gravity);
    }

    public static void showWithGravity(Context ctx, String msg, int gravity) {
        show(ctx, msg, Toast.LENGTH_SHORT, gravity);
    }

    public static void showWithGravity(Context ctx, String msg, int duration, int gravity) {
        show(ctx, msg, duration, gravity);
    }

    /** gravity -1 keeps the system's place. */
    public static void show(final Context ctx, final String msg, final int duration, final int gravity) {
        // A null context or a null or empty message shows nothing, so callers need no checks of
        // their own.
        if (ctx == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ctx.getApplicationContext(), msg, duration);
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        // Toasts must be made on a looper thread. Off the main thread the Runnable is posted, so
        // the toast appears after this call returns rather than during it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
