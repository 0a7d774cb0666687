// Stand-in for the share SDK's platform base (the maker's, not available here): its debug log.
package com.netease.ntsharesdk;

import android.util.Log;

public class Platform {
    public static void dLog(String msg) {
        Log.d("ntsharesdk", msg);
    }
}
