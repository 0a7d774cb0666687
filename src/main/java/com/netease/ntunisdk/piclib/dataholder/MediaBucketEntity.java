/*
 * Groups media under one bucket name and tag; getSize counts all of mediaList, including the items
 * counted by offset.
 */
package com.netease.ntunisdk.piclib.dataholder;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册（文件夹）实体
 */
public class MediaBucketEntity {
    public String bucketName;
    public String tag;
    public List<MediaInfoEntity> mediaList = new ArrayList<>();
    /**
     * 新拍摄插入到列表头部的个数，封面取 mediaList.get(offset)
     */
    public int offset;
    public boolean isSelected;

    public int getSize() {
        return mediaList.size();
    }
}
