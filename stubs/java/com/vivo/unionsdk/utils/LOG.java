// Stand-in for the vivo union SDK's log (vivo's SDK, not served).
package com.vivo.unionsdk.utils;

import android.util.Log;

public class LOG {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
