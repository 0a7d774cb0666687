/*
 * Holds shared keys and defaults for the picture library. These cover request options, method
 * identifiers, output folder names, accepted file extensions and SDK property keys for permission
 * tips. Interface fields are implicitly public, static and final, so every value here is a
 * compile-time constant or a single shared object. The MediaType enum sorts media into still
 * images, GIF and video.
 */
package com.netease.ntunisdk.piclib.constant;

import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;
import java.util.List;

public interface ConstLegacy {

    int DEFAULT_MAX_COUNT = 9;

    int DEFAULT_QUALITY = 3;

    String MAX_COUNT = "max_count";

    String MEDIA_TYPE = "media_type";

    String QUALITY = "quality";

    String METHOD_ID = "method_id";

    String METHOD_EDIT_IMAGE = "editImage";

    String METHOD_OPEN_ALBUM = "openAlbum";

    String METHOD_OPEN_CAMERA = "openCamera";

    String METHOD_SAVE_ALBUM = "saveAlbum";

    String SINGLE_SELECTED = "singleSelected";

    String SELECT_TOGETHER = "selectTogether";

    String SUPPORT_GIF = "support_gif";

    String SUPPORT_CAMERA = "support_camera";

    String OUTPUT_IMAGE_DIR = "NtUniImage";

    String OUTPUT_VIDEO_DIR = "NtUniVideo";

    /**
     * Extensions are stored in lowercase without a leading dot.
     */
    List<String> SUPPORT_IMAGE = Arrays.asList("jpg", "jpeg", "jpe", "gif", "png", "webp", "bmp", "heif", "heic");

    List<String> SUPPORT_VIDEO = Arrays.asList("3gp", "mp4", "webm", "mkv");

    /**
     * This is one shared factory that builds each ViewModel through its no-argument constructor.
     */
    ViewModelProvider.Factory VMPFactory = new ViewModelProvider.NewInstanceFactory();

    /**
     * Each tip key pairs with a REJECT key, the same first-ask and after-refusal pattern that
     * RequestAudioPermission uses for audio.
     */
    String UNISDK_PIC_EDIT_C_PERMISSION_TIPS = "UNISDK_PIC_EDIT_C_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_REJECT_C_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_C_PERMISSION_TIPS";

    String UNISDK_PIC_EDIT_RWC_PERMISSION_TIPS = "UNISDK_PIC_EDIT_RWC_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_REJECT_RWC_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_RWC_PERMISSION_TIPS";

    String UNISDK_PIC_EDIT_RW_PERMISSION_TIPS = "UNISDK_PIC_EDIT_RW_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_REJECT_RW_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_RW_PERMISSION_TIPS";

    String UNISDK_PIC_EDIT_W_PERMISSION_TIPS = "UNISDK_PIC_EDIT_W_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_REJECT_W_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_W_PERMISSION_TIPS";

    String TYPE_IMAGE = "image";
    String TYPE_VIDEO = "video";

    String RECENT_PROJECT = "最近项目";

    String RESULT = "result";

    int count = 4;

    enum MediaType {
        /**
         * 单帧图片（非 GIF）
         */
        SINGLE_FRAME_IMAGE,

        /**
         * GIF is kept apart from SINGLE_FRAME_IMAGE so animated images can be handled separately
         * from still images.
         */
        GIF,

        /**
         * 视频
         */
        VIDEO;
    }

}
