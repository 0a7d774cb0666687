/*
 * Holds the directory name constant for the picture library cache.
 */
package com.netease.ntunisdk.piclib.constant;

public interface ConstCacheDir {

    String CACHE_DIR_NAME = "uni_sdk_pic_edit_cache";

}
