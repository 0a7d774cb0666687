/*
 * Feeds a RecyclerView grid of local media thumbnails from one bucket, optionally led by a camera
 * tile, and passes taps to the listener kept by the base adapter. resetData replaces the list and
 * its tag. onCreateViewHolder inflates fixed-height cells and wires two click targets, and both
 * block videos flagged as too long or too large with a toast. onBindViewHolder draws the selection
 * number, the type badges and the thumbnail. Every inflated cell view is kept in holderView so
 * that setShowHeight can resize them all later, and updateItem turns selection-state events into
 * item change or insert notifications.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShowLocalRecAdapter extends SelNumBaseAdapter<ShowLocalRecAdapter.BaseViewHolder> {

    private static final String TAG = ShowLocalRecAdapter.class.getSimpleName();

    private final String theLayout = "item_us_show";

    /**
     * When true, resetData puts a camera tile at index 0, so every media item sits one position
     * later and an ADD event in updateItem inserts at position 1.
     */
    private boolean hasCamera;

    private Fragment fragment;

    /**
     * Height in pixels written into each cell's layout params at creation and again by
     * setShowHeight.
     */
    protected int showHeight;

    /**
     * The selection number is written only when this is greater than 1; with a limit of 1 the
     * index text is never set and only the selected state shows.
     */
    private int maxSize;

    /**
     * Holds every view inflated by onCreateViewHolder and is never pruned here, so setShowHeight
     * also reaches recycled and off-screen cells.
     */
    private List<View> holderView = new LinkedList<>();

    /**
     * Tag of the bucket last loaded by resetData; it stays null until the first successful reset.
     */
    private String currentDataTag;

    /**
     * When true, binding hides the selection badge on media cells, so only the body tap is
     * available.
     */
    private boolean singleJumpClip;

    /**
     * Resolved once here rather than on every bind of a video cell.
     */
    private int videoMarkResId;

    private String videoMaxSelectDurationTips;

    private String videoMaxSelectSizeTips;

    public ShowLocalRecAdapter(Fragment fragment, int showHeight, boolean hasCamera, int maxSize,
                               SelectedHolder selectedHolder, Context context, boolean singleJumpClip,
                               String videoMaxSelectDurationTips, String videoMaxSelectSizeTips) {
        super(new ArrayList<>(), selectedHolder, context);
        this.fragment = fragment;
        this.hasCamera = hasCamera;
        this.showHeight = showHeight;
        this.maxSize = maxSize;
        this.singleJumpClip = singleJumpClip;
        videoMarkResId = ResUtil.getDrawableId(fragment.getContext(), "png_us_picedit_video_mark");
        this.videoMaxSelectDurationTips = videoMaxSelectDurationTips;
        this.videoMaxSelectSizeTips = videoMaxSelectSizeTips;
    }

    /**
     * Appends without any change notification, unlike resetData.
     */
    public synchronized void addAllData(List<MediaInfoEntity> newData) {
        data.addAll(newData);
    }

    /**
     * A null bucket or null media list returns early and leaves both the current data and the tag
     * untouched.
     */
    public void resetData(MediaBucketEntity bucketEntity) {
        if (bucketEntity == null || bucketEntity.mediaList == null) {
            return;
        }
        data.clear();
        if (hasCamera) {
            // The camera tile is recognised by its non-zero resId, which onBindViewHolder uses to
            // hide the badge and selection state; the time suffix gives its uri a different value
            // on each reset.
            MediaInfoEntity infoEntity = new MediaInfoEntity();
            infoEntity.resId = ResUtil.getDrawableId(fragment.getContext(), "png_us_picedit_camera");
            infoEntity.uri = Uri.parse("camera_" + System.currentTimeMillis());
            data.add(0, infoEntity);
        }
        data.addAll(bucketEntity.mediaList);
        currentDataTag = bucketEntity.tag;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching is what creates the layout params that
        // the next line modifies.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResUtil.getLayoutId(parent.getContext(), theLayout), parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = showHeight;
        view.setLayoutParams(params);
        holderView.add(view);
        final BaseViewHolder viewHolder = new BaseViewHolder(view);
        // The position is read when the click happens, not when the cell is bound, because items
        // can shift after binding.
        viewHolder.vItemClick.setOnClickListener(view1 -> {
            try {
                int adapterPosition = viewHolder.getAdapterPosition();
                // If the holder has no position, getAdapterPosition returns -1, data.get throws,
                // and the catch below logs the error instead of crashing.
                MediaInfoEntity mediaInfoEntity = data.get(adapterPosition);
                // Duration is checked before size, so an item flagged for both shows only the
                // duration tip.
                if (mediaInfoEntity.overDuration) {
                    Toast.makeText(contextRef.get(), videoMaxSelectDurationTips, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mediaInfoEntity.overSize) {
                    Toast.makeText(contextRef.get(), videoMaxSelectSizeTips, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (onItemTouchListener != null) {
                    onItemTouchListener.onItemClick(mediaInfoEntity, this, adapterPosition);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "onCreateViewHolder -> e: " + e);
            }
        });
        // Tap on the selection badge, with the same limit checks as the body. A tap while the
        // list is being reset (NO_POSITION) is ignored.
        viewHolder.flSelectedClick.setOnClickListener(view1 -> {
            int adapterPosition = viewHolder.getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            MediaInfoEntity mediaInfoEntity = data.get(adapterPosition);
            if (mediaInfoEntity.overDuration) {
                Toast.makeText(contextRef.get(), videoMaxSelectDurationTips, Toast.LENGTH_SHORT).show();
                return;
            }

            if (mediaInfoEntity.overSize) {
                Toast.makeText(contextRef.get(), videoMaxSelectSizeTips, Toast.LENGTH_SHORT).show();
                return;
            }

            // The badge reports onItemSelected, while the body tap reports onItemClick.
            if (onItemTouchListener != null) {
                onItemTouchListener.onItemSelected(mediaInfoEntity, this, adapterPosition);
            }
        });
        return viewHolder;
    }

    /**
     * A repeated height returns early; otherwise each tracked view gets new params, and
     * setLayoutParams requests a new layout.
     */
    public void setShowHeight(int showHeight) {
        if (this.showHeight == showHeight) {
            return;
        }
        this.showHeight = showHeight;
        for (View view : holderView) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = this.showHeight;
            view.setLayoutParams(params);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        MediaInfoEntity entity = data.get(position);
        // Holders are recycled, so all three overlays are hidden first; otherwise a GIF or video
        // badge from a previous item would stay on an image.
        holder.ivMediaType.setVisibility(View.INVISIBLE);
        holder.tvMediaTypeInfo.setVisibility(View.INVISIBLE);
        holder.unavailableItem.setVisibility(View.INVISIBLE);

        // A non-zero resId marks the camera tile, which gets no badge, no type icon and no
        // selection state.
        if (entity.resId != 0) {
            holder.flSelectedClick.setVisibility(View.GONE);
            holder.ivMediaType.setVisibility(View.GONE);
        } else {
            if (singleJumpClip) {
                holder.flSelectedClick.setVisibility(View.GONE);
            } else {
                holder.flSelectedClick.setVisibility(View.VISIBLE);
            }
            // A selectedIndex of 0 means not selected; the third pick, for example, shows "3" on a
            // highlighted background.
            if (entity.selectedIndex != 0) {
                holder.vSelectedBg.setVisibility(View.VISIBLE);
                holder.tvSelectedIndex.setSelected(true);
                if (maxSize > 1) {
                    holder.tvSelectedIndex.setText(String.valueOf(entity.selectedIndex));
                }
            } else {
                holder.vSelectedBg.setVisibility(View.INVISIBLE);
                holder.tvSelectedIndex.setSelected(false);
                if (maxSize > 1) {
                    holder.tvSelectedIndex.setText("");
                }
            }

            // Only GIF and VIDEO get overlays; any other type keeps the hidden state set above.
            switch (entity.mediaType) {
                case GIF:
                    holder.tvMediaTypeInfo.setVisibility(View.VISIBLE);
                    holder.tvMediaTypeInfo.setText("GIF");
                    holder.unavailableItem.setVisibility(View.INVISIBLE);
                    break;
                case VIDEO:
                    holder.ivMediaType.setImageResource(videoMarkResId);
                    holder.ivMediaType.setVisibility(View.VISIBLE);
                    holder.tvMediaTypeInfo.setVisibility(View.VISIBLE);
                    holder.tvMediaTypeInfo.setText(format(entity.duration));
                    // The same flags that dim the cell here also stop both click handlers.
                    if (entity.overSize || entity.overDuration) {
                        holder.unavailableItem.setVisibility(View.VISIBLE);
                    } else {
                        holder.unavailableItem.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        // The edited version is preferred when present, so the grid shows the result of an edit
        // rather than the source file.
        if (entity.editedEntity != null) {
            ImageLoader.getLoader().loadBitmap(holder.ivShowImage, entity.editedEntity, ImageLoader.SizeType.MICRO, false);
        } else {
            ImageLoader.getLoader().loadBitmap(holder.ivShowImage, entity, ImageLoader.SizeType.MICRO, false);
        }
    }

    @Override
    public String getCurrentDataTag() {
        return currentDataTag;
    }

    @Override
    public void updateItem(EntityInfoWithAdapter entityInfo) {
        if (entityInfo.state == SelectedHolder.SelectedEntityState.UPDATE || entityInfo.state == SelectedHolder.SelectedEntityState.REMOVE) {
            if (entityInfo.adapterPosition < 0) {
                return;
            }
            notifyItemChanged(entityInfo.adapterPosition);

        } else if (entityInfo.state == SelectedHolder.SelectedEntityState.ADD) {
            notifyItemInserted(hasCamera ? 1 : 0);
        }
    }


    /**
     * Looks up each child view once, through resource names resolved by ResUtil, so that binding
     * needs no lookups.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        TagImageView ivShowImage;
        TextView tvSelectedIndex;
        ImageView ivMediaType;
        FrameLayout flSelectedClick;
        View vSelectedBg;
        TextView tvMediaTypeInfo;
        View vItemClick;
        View unavailableItem;

        public BaseViewHolder(View itemView) {
            super(itemView);
            ivShowImage = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_show_image"));
            tvSelectedIndex = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "tv_us_pic_lib_media_selected_index"));
            ivMediaType = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_media_type"));
            flSelectedClick = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "fl_us_pic_lib_media_selected_click"));
            vSelectedBg = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "v_us_pic_lib_media_sel_state"));
            tvMediaTypeInfo = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "tv_us_pic_lib_media_type_info"));
            vItemClick = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "v_us_pic_lib_click"));
            unavailableItem = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "v_us_pic_lib_media_unavailable_item"));
        }
    }

    /**
     * Turns milliseconds into whole seconds, raised to at least 1 so that short clips never show
     * zero. For example, 450 ms becomes 0 and then 1, and 65,900 ms becomes 65 seconds, shown as
     * one minute and five seconds.
     */
    private String format(long duration) {
        long second = duration / 1000;
        second = 0 == second ? ++second : second;
        return DateUtils.formatElapsedTime(second);
    }

}
