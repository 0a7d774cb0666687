/*
 * Derives grid column count and item size from the screen width, caching the last seen width and
 * height.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 按屏幕宽度计算网格列数和条目大小
 */
public class ScreenAdaptation {
    private static int[] displayMetrics;

    public static synchronized void reset() {
        displayMetrics = null;
    }

    public static synchronized int[] getDisplayMetrics(Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Replaced when the size changes, such as after rotation; callers share the returned array
        // and must not modify it.
        if (displayMetrics == null || displayMetrics[0] != dm.widthPixels || displayMetrics[1] != dm.heightPixels) {
            displayMetrics = new int[]{dm.widthPixels, dm.heightPixels};
        }
        return displayMetrics;
    }

    /**
     * 每列至少约 90dp，至少 4 列
     */
    public static int getItemCount(Resources resources) {
        float widthDp = getDisplayMetrics(resources)[0] / resources.getDisplayMetrics().density;
        // For example, 1080 px at density 3 is 360 dp, and 360 / 90 gives 4 columns; 1600 px at
        // density 2 is 800 dp, which gives 8 columns.
        return Math.max(4, (int) (widthDp / 90));
    }

    public static int getItemHeight(Resources resources) {
        // Cells are square: 1080 px over 4 columns gives 270 px.
        return getDisplayMetrics(resources)[0] / getItemCount(resources);
    }

    public static int getBucketCount(Resources resources, int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
    }

    public static int getMicroSize(Resources resources) {
        return getItemHeight(resources);
    }
}
