package com.netease.ntunisdk.core.httpdns.widget;

import android.util.Log;

/**
 * Log output of the HTTP DNS client: details at debug level, caught exceptions as warnings.
 */
public class Logging {
    private static final String TAG = "UniSDK HttpDns";

    /**
     * Tag "UniSDK HttpDns" keeps these lines apart from the core library's "UniSDK Core".
     */
    public static void detail(String msg) {
        Log.d(TAG, msg);
    }

    public static void logStacktrace(Throwable t) {
        Log.w(TAG, t);
    }
}
