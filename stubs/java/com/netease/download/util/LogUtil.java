// Stand-in for the downloader SDK's log helper (the maker's, not available here).
package com.netease.download.util;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
