package com.netease.unisdk.gmbridge5.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** The GM bridge's folder for photos, shared through GmFileProvider (xml/uni_gm_file_paths). */
    public static File getImgDir(Context context) {
        File dir = new File(context.getCacheDir(), "gmbridge");
        dir.mkdirs();
        return dir;
    }

    /** A new file for the camera's photo. */
    public static String getImgSavePath(Context context) {
        return new File(getImgDir(context), "camera_" + System.currentTimeMillis() + ".jpg").getPath();
    }
}
