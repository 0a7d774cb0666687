/*
 * Base RecyclerView adapter for media lists that show selection numbers. While binding, it
 * registers each already selected entity with the shared SelectedHolder, together with its
 * position and the adapter's current data tag. SelectedHolder later calls updateItem to redraw the
 * number. It compares the tag to tell whether the adapter still shows the same data.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 显示选择序号的适配器：绑定已选中的实体时向 SelectedHolder 登记，序号变化时由 SelectedHolder 回调 updateItem
 */
public abstract class SelNumBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemTouchListener {
        void onItemClick(MediaInfoEntity item, SelNumBaseAdapter<?> adapter, int position);

        void onItemSelected(MediaInfoEntity item, SelNumBaseAdapter<?> adapter, int position);
    }

    protected List<MediaInfoEntity> data;
    protected WeakReference<Context> contextRef;
    protected OnItemTouchListener onItemTouchListener;
    /**
     * May be null, in which case binding registers nothing.
     */
    private final SelectedHolder selectedHolder;

    public SelNumBaseAdapter(List<MediaInfoEntity> data, SelectedHolder selectedHolder, Context context) {
        this.data = data;
        this.selectedHolder = selectedHolder;
        // Held weakly, so the adapter does not keep the Context alive.
        this.contextRef = new WeakReference<>(context);
    }

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    public List<MediaInfoEntity> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        MediaInfoEntity entity = data.get(position);
        // selectedIndex numbers selected entities from 1, so 0 means not selected. Registering
        // with notify false records the adapter without an immediate updateItem call.
        if (entity.selectedIndex > 0 && selectedHolder != null) {
            selectedHolder.addAdapter(entity, this, position, getCurrentDataTag(), SelectedHolder.SelectedEntityState.UPDATE, false);
        }
    }

    /**
     * Must change whenever data is replaced, because SelectedHolder looks up positions only while
     * this tag equals the registered one.
     */
    public abstract String getCurrentDataTag();

    /**
     * Called by SelectedHolder for each registration with its state and its position, which is -1
     * when the tag changed or the entity is gone.
     */
    public abstract void updateItem(EntityInfoWithAdapter entityInfoWithAdapter);
}
