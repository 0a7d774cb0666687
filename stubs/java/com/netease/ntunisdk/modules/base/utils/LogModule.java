// Stand-in for the log helper of the UniSDK modules framework (the maker's, not available here):
// debug lines only while isDebug.
package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

public class LogModule {
    public static boolean isDebug;

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
