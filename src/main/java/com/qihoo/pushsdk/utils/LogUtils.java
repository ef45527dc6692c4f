/*
 * Sends the SDK's debug, info and error calls through one private log method. That method writes
 * to logcat while logcatLog is on, and appends a timestamped line to logFile while fileLog is on
 * and a file is set. The switches and the file are static and shared by every caller.
 * setFileLogPath or initFileLog must supply a file, or setFileLog(true) has no effect.
 */
package com.qihoo.pushsdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The push SDK's log: to logcat, and, when switched on, appended to a file.
 */
public class LogUtils {
    private static boolean logcatLog = true;
    private static boolean fileLog;
    private static File logFile;

    /** Without a path set, the log file goes to the app's files dir. */
    public static void initFileLog(Context context) {
        // A path already set by setFileLogPath or by an earlier call is kept. A null context
        // leaves logFile unset.
        if (logFile == null && context != null) {
            logFile = new File(context.getFilesDir(), "pushsdk.log");
        }
    }

    public static void setFileLog(boolean isOpen) {
        fileLog = isOpen;
    }

    public static void setLogcatLog(boolean isOpen) {
        logcatLog = isOpen;
    }

    public static void setFileLogPath(File path) {
        logFile = path;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        log(Log.DEBUG, tag, msg, t);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    private static void log(int level, String tag, String msg, Throwable t) {
        if (t != null) {
            // The stack trace is folded into the message so that both logcat and the file get it.
            msg = msg + '\n' + Log.getStackTraceString(t);
        }
        if (logcatLog) {
            // String.valueOf turns a null message into the text "null".
            Log.println(level, tag, String.valueOf(msg));
        }
        if (fileLog && logFile != null) {
            // The class lock serialises file appends, so lines written from different threads do
            // not interleave.
            synchronized (LogUtils.class) {
                try {
                    // The file is opened in append mode, and it is opened and closed once for each
                    // line.
                    FileWriter out = new FileWriter(logFile, true);
                    String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                    out.write(time + " " + tag + ": " + msg + "\n");
                    out.close();
                } catch (Exception e) {
                    // Write failures go straight to logcat rather than back through log, so a
                    // broken file cannot make this method call itself.
                    Log.e("LogUtils", "file log failed", e);
                }
            }
        }
    }
}
