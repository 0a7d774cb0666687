package com.netease.unisdk.gmbridge5.log;

import android.util.Log;

/** The GM bridge's log: debug lines only when debug is on; a message with no args is not formatted. */
public class NgLog {
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String format, Object... args) {
        if (sDebug) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
