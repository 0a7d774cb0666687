package com.netease.ntunisdk.core.logs;

import android.util.Log;

/**
 * Log output of the core library: details at debug level, caught exceptions as warnings.
 */
public class LoggingCore {
    private static final String TAG = "UniSDK Core";

    /**
     * Tag "UniSDK Core" keeps these lines apart from the HTTP DNS client's.
     */
    public static void detail(String msg) {
        Log.d(TAG, msg);
    }

    public static void logStacktrace(Throwable t) {
        Log.w(TAG, t);
    }
}
