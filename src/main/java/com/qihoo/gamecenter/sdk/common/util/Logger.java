package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * The SDK's log. Each call takes a tag and any number of parts: the parts are joined into the
 * message, and a Throwable among them is logged with its stack trace.
 */
public class Logger {

    public static void debug(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void log(String tag, Object... parts) {
        print(Log.DEBUG, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        print(Log.INFO, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        print(Log.WARN, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        print(Log.ERROR, tag, parts);
    }

    static void print(int level, String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        Throwable t = null;
        if (parts != null) {
            for (Object p : parts) {
                if (p instanceof Throwable && t == null) {
                    t = (Throwable) p;
                }
                sb.append(p);
            }
        }
        String msg = sb.toString();
        if (t != null) {
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        Log.println(level, tag == null ? "" : tag, msg);
    }
}
