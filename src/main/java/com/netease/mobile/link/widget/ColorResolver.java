/*
 * Resolves a colour resource id by asking the skin manager first and using its colour when it
 * gives one, else reading the app's own resources.
 */
package com.netease.mobile.link.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.netease.mobile.link.skin.SkinManager;

/**
 * Colour lookup: the skin's colour of that name first, else the app's own.
 */
public final class ColorResolver {

    private ColorResolver() {
    }

    public static int getColor(Context context, int resId) {
        Integer skinColor = SkinManager.getInstance(context).getColor(resId);
        // A null from the skin manager means it has no colour for that id.
        if (skinColor != null) {
            return skinColor;
        }
        return getColor(context.getResources(), resId);
    }

    public static int getColor(Resources resources, int resId) {
        // From API 23 the two-argument getColor is used, with no theme; older versions have only
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(resId, null);
        }
        return resources.getColor(resId);
    }
}
