/*
 * The media list to preview and a position within it.
 */
package com.netease.ntunisdk.piclib.dataholder;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览界面的数据
 */
public class PreviewData {
    public List<MediaInfoEntity> list = new ArrayList<>();
    public int position;
}
