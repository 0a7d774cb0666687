/*
 * Shows the list of media buckets as rows with a name, an item count and a thumbnail, and keeps
 * one row marked as selected. The selection is held in each entity's isSelected flag together with
 * lastClickPosition, and the constructor seeds both at row 0. A row click moves the flag from the
 * old row to the clicked one, redraws both rows, and then passes the position to the
 * BucketClickListener.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.util.List;

public class BucketRecAdapter extends RecyclerView.Adapter<BucketRecAdapter.BucketViewHolder> {

    public interface BucketClickListener {
        void onClick(int position);
    }

    private BucketClickListener clickListener;
    private List<MediaBucketEntity> data;
    private Fragment fragment;
    /**
     * Index of the row currently flagged as selected. The int default of 0 matches the row the
     * constructor selects, so the first click can clear that row without searching for it.
     */
    private int lastClickPosition;
    private final String theLayout = "item_us_bucket";

    /**
     * Marks the first bucket as selected, so the list must not be empty; an empty list throws
     * IndexOutOfBoundsException here.
     */
    public BucketRecAdapter(Fragment fragment, List<MediaBucketEntity> data, BucketClickListener clickListener) {
        this.fragment = fragment;
        data.get(0).isSelected = true;
        this.data = data;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public BucketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayoutId(parent.getContext(), theLayout),
                        parent, false);
        final BucketViewHolder holder = new BucketViewHolder(v);
        // The selection moves only while a listener is set. Clicking the row that is already
        // selected skips the redraw but still reports the position. For example, with row 0
        // selected, clicking row 3 clears row 0, sets row 3 and notifies both rows before
        // onClick(3) runs.
        v.setOnClickListener(view -> {
            if (clickListener != null) {
                if (lastClickPosition != holder.getAdapterPosition()) {
                    data.get(lastClickPosition).isSelected = false;
                    notifyItemChanged(lastClickPosition);
                    lastClickPosition = holder.getAdapterPosition();
                    data.get(lastClickPosition).isSelected = true;
                    notifyItemChanged(lastClickPosition);
                }
                clickListener.onClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BucketViewHolder holder, int position) {
        MediaBucketEntity mediaBucket = data.get(position);
        holder.tvBucketName.setText(mediaBucket.bucketName);
        holder.tvBucketSize.setText(String.valueOf(mediaBucket.getSize()));
        // Rows are recycled, so both branches set the marker and the background explicitly rather
        // than relying on the previous bind.
        if (mediaBucket.isSelected) {
            holder.ivSelected.setVisibility(View.VISIBLE);
            holder.vBg.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelected.setVisibility(View.INVISIBLE);
            holder.vBg.setVisibility(View.INVISIBLE);
        }
        // The thumbnail is the bucket's media entry at its offset index, loaded at the smallest
        // size, so offset must be a valid index into mediaList.
        MediaInfoEntity m = mediaBucket.mediaList.get(mediaBucket.offset);
        ImageLoader.getLoader()
                .loadBitmap(holder.ivShow, m, ImageLoader.SizeType.MICRO, false);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    public static class BucketViewHolder extends RecyclerView.ViewHolder {
        TagImageView ivShow;
        TextView tvBucketName;
        TextView tvBucketSize;
        ImageView ivSelected;
        View vBg;

        public BucketViewHolder(View itemView) {
            super(itemView);
            ivShow = itemView.findViewById(
                    ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_bucket"));
            tvBucketName = itemView.findViewById(
                    ResUtil.getIdId(itemView.getContext(), "tv_us_pic_lib_bucket_name"));
            tvBucketSize = itemView.findViewById(
                    ResUtil.getIdId(itemView.getContext(), "tv_us_pic_lib_bucket_count"));
            ivSelected = itemView.findViewById(
                    ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_bucket_sel"));
            vBg = itemView.findViewById(
                    ResUtil.getIdId(itemView.getContext(), "v_pic_lib_bucket_bg"));
        }
    }
}
