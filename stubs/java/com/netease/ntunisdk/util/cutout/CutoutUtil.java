// Stand-in for the UniSDK host's display-cutout helper (the maker's SDK, not available here),
// read from the platform's DisplayCutout.
package com.netease.ntunisdk.util.cutout;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class CutoutUtil {
    /** The first cutout's rectangle on the screen, or null where there is none. */
    private static Rect cutoutRect(Activity activity) {
        if (Build.VERSION.SDK_INT < 28) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return null;
        }
        return cutout.getBoundingRects().get(0);
    }

    public static boolean hasCutout(Activity activity) {
        return cutoutRect(activity) != null;
    }

    public static int[] getCutoutWidthHeight(Activity activity) {
        Rect r = cutoutRect(activity);
        return r == null ? new int[2] : new int[]{r.width(), r.height()};
    }

    /** Left, top, right and bottom of the cutout. */
    public static int[] getCutoutPosition(Activity activity) {
        Rect r = cutoutRect(activity);
        return r == null ? new int[4] : new int[]{r.left, r.top, r.right, r.bottom};
    }
}
