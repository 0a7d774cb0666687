// Stand-in for the vivo union SDK's helpers (vivo's SDK, not served).
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Helpers {
    /** The app's version name, "" where the package is not found. */
    public static String formatPackageVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isVivoMobile() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
