/*
 * Applies the status bar style for the page on top: each page class name maps to white (light bar,
 * dark icons) or black, and current tracks the page last shown. updateState records and applies a
 * page's style, refreshState reapplies a stored one, and refreshCurrentState also resets
 * fullscreen from the orientation.
 */
package com.netease.ntunisdk.piclib.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.collection.ArrayMap;

/**
 * 按当前页面设置状态栏：白底深色图标或黑底浅色图标；横屏时隐藏状态栏
 */
public class SysStatusController {
    private final Activity activity;
    private final ArrayMap<String, Boolean> states = new ArrayMap<>();
    private String current;

    public SysStatusController(Activity activity) {
        this.activity = activity;
    }

    public void setLandscapeStatusWhite(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both orientation setters force white regardless of the current page's stored style.
        apply(window, true);
    }

    public void setPortraitStatusWhite(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        apply(window, true);
    }

    public void updateState(String className, boolean white) {
        states.put(className, white);
        current = className;
        apply(activity.getWindow(), white);
    }

    public void removeState(String className) {
        // Leaves current and the window untouched.
        states.remove(className);
    }

    public void refreshState(String className) {
        if (className == null) {
            return;
        }
        current = className;
        Boolean white = states.get(className);
        // Pages without a stored style default to white.
        apply(activity.getWindow(), white == null || white);
    }

    public void refreshCurrentState() {
        Window window = activity.getWindow();
        // Fullscreen follows the orientation: it is set in landscape and cleared otherwise.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Boolean white = current == null ? null : states.get(current);
        apply(window, white == null || white);
    }

    private static void apply(Window window, boolean white) {
        // Without this flag, setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(white ? Color.WHITE : Color.BLACK);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The light-status-bar flag gives dark icons; it is cleared on black so the icons stay
        // visible, and all other UI flags are kept.
        decor.setSystemUiVisibility(white ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
