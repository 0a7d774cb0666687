/*
 * Decides whether a file suffix is an accepted image or video format: the suffix must be in the
 * ConstLegacy support list and not in a caller-set ignore list.
 */
package com.netease.ntunisdk.piclib.utils;

import com.netease.ntunisdk.piclib.constant.ConstLegacy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 支持的格式去掉请求中屏蔽的格式
 */
public class FormatUtil {
    private static List<String> ignoredImageFormat = new ArrayList<>();
    private static List<String> ignoredVideoFormat = new ArrayList<>();

    public static void setIgnoredImageFormat(List<String> formats) {
        // Keeps the caller's list itself, not a copy; null resets to an empty list.
        ignoredImageFormat = formats == null ? new ArrayList<>() : formats;
    }

    public static void setIgnoredVideoFormat(List<String> formats) {
        ignoredVideoFormat = formats == null ? new ArrayList<>() : formats;
    }

    public static boolean isSupportedImageFormat(String suffix) {
        // Lowercased with the root locale so "JPG" matches "jpg", and null becomes an empty
        // string; the ignore list is compared as given, so its entries only match when lowercase.
        String s = suffix == null ? "" : suffix.toLowerCase(Locale.ROOT);
        return ConstLegacy.SUPPORT_IMAGE.contains(s) && !ignoredImageFormat.contains(s);
    }

    public static boolean isSupportedVideoFormat(String suffix) {
        String s = suffix == null ? "" : suffix.toLowerCase(Locale.ROOT);
        return ConstLegacy.SUPPORT_VIDEO.contains(s) && !ignoredVideoFormat.contains(s);
    }
}
