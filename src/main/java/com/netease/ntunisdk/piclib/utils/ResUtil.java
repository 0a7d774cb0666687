/*
 * Resolves resources in the app's own package by name and type, with a name-keyed cache for
 * strings.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字查找应用包里的资源
 */
public class ResUtil {
    private static final Map<String, String> stringCache = new HashMap<>();

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches; getColorId and getString then throw
        // Resources.NotFoundException on that 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getIdId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    /**
     * 返回颜色值，不是资源 id
     */
    public static int getColorId(Context context, String name) {
        return ContextCompat.getColor(context, getId(context, name, "color"));
    }

    public static synchronized String getString(Context context, String name) {
        // Cached by name only, so after a locale change the old text is returned until
        // clearStringCache runs; synchronized because the map is a shared HashMap.
        String value = stringCache.get(name);
        if (value == null) {
            value = context.getString(getId(context, name, "string"));
            stringCache.put(name, value);
        }
        return value;
    }

    public static synchronized void clearStringCache() {
        stringCache.clear();
    }
}
