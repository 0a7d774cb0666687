/*
 * Lets a window draw into the display cutout and pads chosen views by the cutout and system-bar
 * insets so their content stays clear of them. apply sets the cutout mode on API 28 and up, reads
 * the insets once, and adds them to each entry's view on the sides its flags pick, on top of the
 * padding the view had when first seen. clear puts every recorded view's padding back and returns
 * the window to the default cutout mode. One shared instance holds the recorded paddings, so clear
 * undoes the applies of all callers.
 */
package com.netease.mobile.link.widget.immerse;

import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Immersive landscape: lets the window reach into the display cutout and pads the given views so
 * their content stays clear of the cutout and the status bar.
 */
public final class ImmerseUtils {

    /** Entry sides: 1 pads the top, 2 the left and right, 3 both. */
    private static final int SIDE_TOP = 1;
    /**
     * Entry.sides is a bit mask of these flags; the bottom padding is never changed.
     */
    private static final int SIDE_HORIZONTAL = 2;

    /**
     * Created on the first get and shared by all callers.
     */
    private static ImmerseUtils instance;

    /** Each padded view's own padding, to restore on clear. */
    private final Map<View, int[]> originalPadding = new WeakHashMap<>();

    public static synchronized ImmerseUtils get(Context context) {
        if (instance == null) {
            instance = new ImmerseUtils();
        }
        return instance;
    }

    public void apply(Context context, Window window, Entry[] entries) {
        // A null window or list does nothing, not even the cutout mode.
        if (window == null || entries == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
        // Read once for all entries; before the window's views are attached getRootWindowInsets
        // gives null and all insets are 0.
        int[] insets = insets(window);
        for (Entry entry : entries) {
            if (entry == null || entry.view == null) {
                continue;
            }
            View view = entry.view;
            // The padding is recorded only the first time, so a second apply adds the insets to
            // the view's own padding, not to the padded one. Example: own top 8, inset 60 and
            // SIDE_TOP give a top of 68 on every call.
            int[] own = originalPadding.get(view);
            if (own == null) {
                own = new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
                originalPadding.put(view, own);
            }
            boolean top = (entry.sides & SIDE_TOP) != 0;
            boolean horizontal = (entry.sides & SIDE_HORIZONTAL) != 0;
            view.setPadding(own[0] + (horizontal ? insets[0] : 0), own[1] + (top ? insets[1] : 0),
                    own[2] + (horizontal ? insets[2] : 0), own[3]);
        }
    }

    public void clear(Context context, Window window) {
        // Restores each view still held; the WeakHashMap drops views that are no longer referenced
        // elsewhere.
        for (Map.Entry<View, int[]> entry : originalPadding.entrySet()) {
            int[] own = entry.getValue();
            entry.getKey().setPadding(own[0], own[1], own[2], own[3]);
        }
        originalPadding.clear();
        // The cutout mode is reset only when a window is given.
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            window.setAttributes(params);
        }
    }

    /** Left, top, right: the larger of the cutout's and the system bars' insets. */
    private static int[] insets(Window window) {
        int[] ret = new int[3];
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets == null) {
            return ret;
        }
        // The system-window insets are read on every version; below API 28 there is no cutout to
        // compare them with.
        ret[0] = insets.getSystemWindowInsetLeft();
        ret[1] = insets.getSystemWindowInsetTop();
        ret[2] = insets.getSystemWindowInsetRight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                // Example: a status-bar top inset of 60 and a cutout safe top of 80 give 80.
                ret[0] = Math.max(ret[0], cutout.getSafeInsetLeft());
                ret[1] = Math.max(ret[1], cutout.getSafeInsetTop());
                ret[2] = Math.max(ret[2], cutout.getSafeInsetRight());
            }
        }
        return ret;
    }

    public static final class Entry {
        final View view;
        final int sides;

        public Entry(View view, int sides) {
            this.view = view;
            this.sides = sides;
        }
    }
}
