/*
 * Options for one media request: quality and maxNum start at the library defaults, the flags at
 * false and the strings at null.
 */
package com.netease.ntunisdk.piclib.dataholder;

import com.netease.ntunisdk.piclib.constant.ConstLegacy;

/**
 * 媒体请求配置
 */
public class MediaRequestOptions {
    /**
     * null 表示图片和视频都可以
     */
    public ConstLegacy.MediaType type;
    public int quality = ConstLegacy.DEFAULT_QUALITY;
    public boolean supportCamera;
    public String methodType;
    public int maxNum = ConstLegacy.DEFAULT_MAX_COUNT;
    public boolean supportGif;
    public String folder;
}
