/*
 * Keeps the ordered list of selected media as LiveData, plus a record of which adapters show each
 * entity. addEntity and removeEntity change selectedList and each entity's selectedIndex, reach
 * every registered adapter through notifyAdapters and deliver, and then call setValue. addAdapter
 * records or refreshes a registration and drops those whose adapter was collected.
 * LiveData.setValue must run on the main thread, so the changing methods must run there too.
 */
package com.netease.ntunisdk.piclib.dataholder;

import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;

import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 已选择的媒体：按选择顺序编号（从 1 开始），并通知显示它们的适配器和观察者
 */
public class SelectedHolder extends LiveData<LinkedList<MediaInfoEntity>> {

    public enum SelectedEntityState {ADD, UPDATE, REMOVE}

    public final LinkedList<MediaInfoEntity> selectedList;
    /**
     * Each entity has at most one registration per live adapter; dead weak references are removed
     * whenever a list is walked.
     */
    private final ArrayMap<MediaInfoEntity, LinkedList<EntityInfoWithAdapter>> map = new ArrayMap<>();
    private int maxSize = ConstLegacy.DEFAULT_MAX_COUNT;

    public SelectedHolder() {
        this(new LinkedList<>());
    }

    private SelectedHolder(LinkedList<MediaInfoEntity> list) {
        super(list);
        selectedList = list;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public ArrayMap<MediaInfoEntity, LinkedList<EntityInfoWithAdapter>> getMap() {
        return map;
    }

    /**
     * 超过最大数目时不添加
     */
    public void addEntity(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter, int position, String tag, SelectedEntityState state) {
        // Duplicates and a full list are ignored silently: with maxSize 9 and 9 entities selected,
        // a tenth add does nothing.
        if (selectedList.contains(entity) || selectedList.size() >= maxSize) {
            return;
        }
        selectedList.add(entity);
        // Numbers are 1-based positions, so the third entity added gets 3.
        entity.selectedIndex = selectedList.size();
        // The adding adapter is skipped here because addAdapter below delivers to it with the
        // caller's state.
        notifyAdapters(entity, SelectedEntityState.UPDATE, adapter);
        if (adapter != null) {
            addAdapter(entity, adapter, position, tag, state, true);
        }
        // Observers receive the same mutable list instance each time.
        setValue(selectedList);
    }

    /**
     * 移除后，后面的序号依次减一
     */
    public void removeEntity(MediaInfoEntity entity) {
        int index = selectedList.indexOf(entity);
        if (index < 0) {
            return;
        }
        selectedList.remove(index);
        entity.selectedIndex = 0;
        notifyAdapters(entity, SelectedEntityState.REMOVE, null);
        // Renumbering example: with A=1, B=2 and C=3, removing A sets B to 1 and C to 2, and each
        // renumbered entity is delivered again as UPDATE.
        for (int i = index; i < selectedList.size(); i++) {
            MediaInfoEntity rest = selectedList.get(i);
            rest.selectedIndex = i + 1;
            notifyAdapters(rest, SelectedEntityState.UPDATE, null);
        }
        setValue(selectedList);
    }

    public void addAdapter(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter, int position, String tag, SelectedEntityState state, boolean notify) {
        LinkedList<EntityInfoWithAdapter> list = map.get(entity);
        if (list == null) {
            list = new LinkedList<>();
            map.put(entity, list);
        }
        EntityInfoWithAdapter info = null;
        // An explicit Iterator is needed to remove dead registrations while searching for this
        // adapter's registration.
        for (Iterator<EntityInfoWithAdapter> it = list.iterator(); it.hasNext(); ) {
            EntityInfoWithAdapter item = it.next();
            SelNumBaseAdapter<?> registered = item.adapterRef.get();
            if (registered == null) {
                it.remove();
            } else if (registered == adapter) {
                info = item;
            }
        }
        // This adapter has no registration for the entity yet, so a new one is appended.
        if (info == null) {
            info = new EntityInfoWithAdapter();
            info.entity = entity;
            info.adapterRef = new WeakReference<>(adapter);
            list.add(info);
        }
        // An existing registration is refreshed with the latest position, tag and state.
        info.adapterPosition = position;
        info.tag = tag;
        info.state = state;
        if (notify) {
            deliver(info, state);
        }
    }

    private void notifyAdapters(MediaInfoEntity entity, SelectedEntityState state, SelNumBaseAdapter<?> except) {
        LinkedList<EntityInfoWithAdapter> list = map.get(entity);
        if (list == null) {
            return;
        }
        // Iterating over a copy lets dead entries be removed from list without breaking the loop.
        for (EntityInfoWithAdapter info : new LinkedList<>(list)) {
            if (info.adapterRef.get() == null) {
                list.remove(info);
            } else if (info.adapterRef.get() != except) {
                deliver(info, state);
            }
        }
    }

    /**
     * 除了 ADD，位置都按适配器当前的数据重新查找；适配器已换了数据时位置为 -1
     */
    private void deliver(EntityInfoWithAdapter info, SelectedEntityState state) {
        // The adapter may have been collected since it was registered.
        SelNumBaseAdapter<?> adapter = info.adapterRef.get();
        if (adapter == null) {
            return;
        }
        info.state = state;
        if (state != SelectedEntityState.ADD) {
            // indexOf also returns -1 when the entity is no longer in the adapter's data, even
            // when the tag is equal.
            info.adapterPosition = TextUtils.equals(info.tag, adapter.getCurrentDataTag()) ? adapter.getData().indexOf(info.entity) : -1;
        }
        adapter.updateItem(info);
    }
}
