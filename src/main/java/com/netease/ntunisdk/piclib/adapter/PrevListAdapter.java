/*
 * Backs the thumbnail strip in the preview screen, where one row at a time is highlighted through
 * each entity's previewListSelected flag. Tapping a thumbnail highlights it and then reports the
 * tap to the item-touch listener inherited from SelNumBaseAdapter. Selection changes arrive as
 * EntityInfoWithAdapter events. A removal drops the row at the given position, while an addition
 * appends the entity, highlights it and fires the OnAddedListener.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.util.LinkedList;
import java.util.List;

public class PrevListAdapter extends SelNumBaseAdapter<PrevListAdapter.ListViewHolder> {

    public interface OnAddedListener {
        void onAdded();
    }

    private Fragment fragment;
    private OnAddedListener onAddedListener;
    private final String theLayout = "item_us_preview_list_show";

    public PrevListAdapter(Fragment fragment, List<MediaInfoEntity> data, SelectedHolder selectedHolder, Context context) {
        super(data, selectedHolder, context);
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayoutId(parent.getContext(), theLayout),
                        parent, false);
        final ListViewHolder holder = new ListViewHolder(v);
        // The highlight moves before the listener runs, so the listener already sees the new
        // state.
        holder.ivShow.setOnClickListener(view -> {
            int adapterPosition = holder.getAdapterPosition();
            // A row being removed has no position any more.
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            updateItem(data.get(adapterPosition));

            if (onItemTouchListener != null) {
                onItemTouchListener.onItemClick(data.get(adapterPosition), PrevListAdapter.this, adapterPosition);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        MediaInfoEntity mediaInfoEntity = data.get(position);
        // 背景设置
        if (mediaInfoEntity.previewListSelected) {
            holder.vBg.setVisibility(View.VISIBLE);
        } else {
            holder.vBg.setVisibility(View.INVISIBLE);
        }

        // An edited copy, when present, replaces the original as the thumbnail.
        if (mediaInfoEntity.editedEntity != null) {
            ImageLoader.getLoader().loadBitmap(holder.ivShow, mediaInfoEntity.editedEntity, ImageLoader.SizeType.MICRO, false);
        } else {
            ImageLoader.getLoader()
                    .loadBitmap(holder.ivShow, mediaInfoEntity, ImageLoader.SizeType.MICRO, false);
        }
    }

    public void setOnAddedListener(OnAddedListener onAddedListener) {
        this.onAddedListener = onAddedListener;
    }

    @Override
    public void updateItem(EntityInfoWithAdapter entityInfoWithAdapter) {
        // A removal needs a non-negative position because the row is found only by index. Any
        // other state, or a removal without a position, leaves the list unchanged.
        if (entityInfoWithAdapter.state == SelectedHolder.SelectedEntityState.REMOVE && entityInfoWithAdapter.adapterPosition >=0) {
            data.remove(entityInfoWithAdapter.adapterPosition);
            notifyItemRemoved(entityInfoWithAdapter.adapterPosition);
        } else if (entityInfoWithAdapter.state == SelectedHolder.SelectedEntityState.ADD) {
            data.add(entityInfoWithAdapter.entity);
            // The row is already appended when this runs, so the new row is the last one.
            notifyItemInserted(getItemCount() - 1);
            // The new row becomes the highlighted one, which also clears whichever row held the
            // highlight before.
            updateItem(entityInfoWithAdapter.entity);
            if (onAddedListener != null) {
                onAddedListener.onAdded();
            }
        }
    }

    /**
     * Highlights the one row whose entity is the same object as info, compared by reference rather
     * than equals, and clears every other highlighted row. Changed indices are collected first and
     * notified after the loop. For example, with rows A, B and C and B highlighted, passing C
     * clears B, sets C and then notifies rows 1 and 2. If info is in no row, the old highlight is
     * still cleared.
     */
    public void updateItem(MediaInfoEntity info) {
        if (getItemCount() == 0) {
            return;
        }
        List<Integer> updateList = new LinkedList<>();
        for (int i = 0; i < getItemCount(); i++) {
            MediaInfoEntity mediaInfoEntity = data.get(i);
            if (mediaInfoEntity != info && mediaInfoEntity.previewListSelected) {
                mediaInfoEntity.previewListSelected = false;
                updateList.add(i);
            } else if (mediaInfoEntity == info) {
                info.previewListSelected = true;
                updateList.add(i);
            }
        }
        for (Integer i : updateList) {
            notifyItemChanged(i);
        }
    }

    /**
     * Returns a constant tag string for this list, independent of its contents.
     */
    @Override
    public String getCurrentDataTag() {
        return "com.netease.ntunisdk.piclib.adapter.PrevListAdapter.pre_list_tag";
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        TagImageView ivShow;
        View vBg;

        public ListViewHolder(View itemView) {
            super(itemView);
            ivShow = itemView.findViewById(ResUtil.getIdId(itemView.getContext(),
                    "iv_us_pic_lib_preview_list_show"));
            vBg = itemView.findViewById(ResUtil.getIdId(itemView.getContext(),
                    "v_us_pic_lib_preview_list_bg"));
        }
    }

}
