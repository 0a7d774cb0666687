/*
 * Picks the runtime permissions needed to read media or use the camera, based on the API level and
 * the media type.
 */
package com.netease.ntunisdk.piclib.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.netease.ntunisdk.piclib.constant.ConstLegacy;

public class PermissionManager {

    /**
     * Android 13 起且目标版本 33 以上时按媒体类型申请读取权限，不再需要存储写入权限
     */
    public static boolean useTiramisuPermissions(Context context) {
        // The device must run API 33 or later and the app must target at least 33; otherwise the
        // legacy storage permission applies.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    public static String[] getMediaPermissions(Context context, ConstLegacy.MediaType type) {
        if (!useTiramisuPermissions(context)) {
            // Legacy mode asks for the same permission whatever the type.
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (type == ConstLegacy.MediaType.VIDEO) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else if (type == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE || type == ConstLegacy.MediaType.GIF) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        // Any other type, including null, asks for both image and video access.
        return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    }

    public static String[] getCameraPermission() {
        return new String[]{Manifest.permission.CAMERA};
    }
}
