/*
 * Static helpers for name splitting, MIME checks, permission and storage queries, language and
 * error text, and emoji detection; the cursor and screen-size helpers delegate to a fresh
 * ThreadUtils helper on each call.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.netease.ntunisdk.piclib.camera.CameraActivity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;

import java.util.Locale;

public class OtherUtils {

    /**
     * {前缀, 小写后缀}；没有分隔符时后缀为空
     */
    public static String[] getPreSufFix(String name, String separator) {
        // A null name gives two empty strings rather than null.
        if (name == null) {
            return new String[]{"", ""};
        }
        int index = name.lastIndexOf(separator);
        if (index < 0) {
            return new String[]{name, ""};
        }
        // Splits at the last separator: ("a.b.JPG", ".") gives {"a.b", "jpg"}, and a trailing
        // separator as in "abc." gives {"abc", ""}.
        return new String[]{name.substring(0, index), name.substring(index + separator.length()).toLowerCase(Locale.ROOT)};
    }

    public static String getStringValueFromCursor(Cursor cursor, int columnIndex) {
        // A new helper is created on each call, so no state carries over between calls.
        return new ThreadUtils.CursorRelative().getStringValueFromCursor(cursor, columnIndex);
    }

    public static int getIntValueFromCursor(Cursor cursor, int columnIndex) {
        return new ThreadUtils.CursorRelative().getIntValueFromCursor(cursor, columnIndex);
    }

    public static long getLongValueFromCursor(Cursor cursor, int columnIndex) {
        return new ThreadUtils.CursorRelative().getLongValueFromCursor(cursor, columnIndex);
    }

    public static int[] getRealShowWH(int maxW, int maxH, int oriW, int oriH, int degree) {
        return new ThreadUtils.ScreenRelative().getRealShowWH(maxW, maxH, oriW, oriH, degree);
    }

    public static int[] getShowSize(Context context, int quality) {
        return new ThreadUtils.ScreenRelative().getShowSize(context, quality);
    }

    public static int[] getShowSize(Context context, ImageLoader.SizeType sizeType) {
        return new ThreadUtils.ScreenRelative().getShowSize(context, sizeType);
    }

    public static boolean isGif(String mimeType) {
        // Case-insensitive, and null gives false.
        return "image/gif".equalsIgnoreCase(mimeType);
    }

    public static boolean isVideo(String mimeType) {
        // Any video subtype counts, so "VIDEO/mp4" matches after lowercasing.
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("video/");
    }

    public static boolean higherThanQ() {
        // True on API 29 and every later level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static long getAvailableInternalMemorySize() {
        // Bytes available to the app on the partition that holds the data directory.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static boolean checkPermission(Context context, String... permissions) {
        // Every permission must be granted, and an empty list returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Locale createLocal(String language) {
        return CameraActivity.createLocal(language);
    }

    /**
     * 与相机界面同样的规则：空或 AUTO 表示跟随系统
     */
    public static boolean checkLanguage(String language) {
        // True only for a concrete language; empty or "AUTO" in any case means follow the system.
        return !TextUtils.isEmpty(language) && !"AUTO".equalsIgnoreCase(language);
    }

    public static String parseErrorByCode(int code) {
        // Codes not listed here, such as 0, map to "unknown error".
        switch (code) {
            case 4:
                return "failed to process the media";
            case 5:
                return "file does not exist";
            case 6:
                return "failed to save into the album";
            case 8:
                return "no permission";
            case 99:
                return "invalid parameter";
            default:
                return "unknown error";
        }
    }

    /**
     * 关闭条目变化动画，避免刷新选择序号时闪烁
     */
    public static void cancelItemAnimator(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        // Walks by code point, so a surrogate pair is read as one character and the index steps by
        // 2 over it.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // Everything from U+1F000 up, plus U+2600..U+27BF, counts: "a" followed by U+1F600
            // returns true at index 1, while plain Latin text returns false.
            if (codePoint >= 0x1F000 || (codePoint >= 0x2600 && codePoint <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
