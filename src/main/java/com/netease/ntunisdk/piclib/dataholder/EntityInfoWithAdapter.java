/*
 * One registration in SelectedHolder's map: which adapter shows the entity, at which position, and
 * the last state delivered. The adapter is held weakly.
 */
package com.netease.ntunisdk.piclib.dataholder;

import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;

import java.lang.ref.WeakReference;

/**
 * 选中的实体与显示它的适配器
 */
public class EntityInfoWithAdapter {
    public SelectedHolder.SelectedEntityState state;
    public int adapterPosition;
    public MediaInfoEntity entity;
    public WeakReference<SelNumBaseAdapter<?>> adapterRef;
    /**
     * 登记时适配器的数据标记，标记不同说明适配器已经换了数据
     */
    public String tag;
}
