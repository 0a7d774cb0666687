// Stand-in for the log helper of the UniSDK modules framework (the maker's, not available here).
package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

public class LogModule {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
