/*
 * Drives the full-screen preview pager. Each page shows an image, and a video entry also shows a
 * cover with a play button that starts inline playback on a SurfaceView. One MediaPlayerLoader,
 * created on the first play tap, is shared by all pages. Each page registers its own state
 * listener, so when its surface is destroyed or playback stops, the still image and play button
 * come back. Every created view holder is kept so configurationChanged can reset its scale type.
 * The host calls stopMediaPlayer, resetPlayer and destroyMediaPlayer to control and release the
 * player.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.loader.MediaPlayerLoader;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ScreenAdaptation;
import com.netease.ntunisdk.piclib.view.PreviewImageView;

import java.util.LinkedList;
import java.util.List;

public class PrevPagerAdapter extends RecyclerView.Adapter<PrevPagerAdapter.PagerViewHolder> {

    private static final String TAG = "PrevPagerAdapter";

    public static class PagerViewHolder extends RecyclerView.ViewHolder {
        PreviewImageView pivPreview;
        SurfaceView sfVideoPlayer;
        FrameLayout flVideoCover;
        ImageView ivVideoPlay;
        RelativeLayout rlPagerBg;

        public PagerViewHolder(View itemView) {
            super(itemView);
            pivPreview = itemView.findViewById(ResUtil.getIdId(itemView.getContext(),
                    "piv_us_pic_lib_preview_pager_show"));
            sfVideoPlayer = itemView.findViewById(ResUtil.getIdId(itemView.getContext(),
                    "sv_us_pic_lib_preview_pager_player"));
            flVideoCover = itemView.findViewById(ResUtil.getIdId(itemView.getContext(),
                    "fl_us_pic_lib_preview_video_cover"));
            ivVideoPlay = itemView.findViewById(ResUtil.getIdId(itemView.getContext(),
                    "iv_us_pic_lib_preview_video_play"));
            rlPagerBg = itemView.findViewById(ResUtil.getIdId(itemView.getContext(),
                    "rl_us_pic_lib_preview_pager_bg"));
        }
    }

    public interface OnItemClickListener {
        boolean onClick();
    }

    private MediaPlayerLoader mediaPlayerLoader;
    private Fragment fragment;
    private List<MediaInfoEntity> data;
    /**
     * Holds whatever the click listener last returned from a tap on the image or the video cover;
     * it starts as true.
     */
    private boolean imageBgWhite = true;
    private final String theLayout = "item_us_preview_pager_show";
    /**
     * Holds every holder ever created, including recycled ones, for configurationChanged; this
     * class never removes entries.
     */
    private final List<PagerViewHolder> holders = new LinkedList<>();
    private OnItemClickListener onItemClickListener;


    public PrevPagerAdapter(Fragment fragment, List<MediaInfoEntity> data) {
        this.fragment = fragment;
        this.data = data;
    }

    public List<MediaInfoEntity> getData() {
        return this.data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Resizes the video only while it is playing, then reapplies FIT_CENTER to every page.
     */
    public void configurationChanged() {
        if (mediaPlayerLoader != null && mediaPlayerLoader.isPlaying()) {
            mediaPlayerLoader.adjustWh();
        }
        for (PagerViewHolder holder : holders) {
            holder.pivPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

        }
    }

    @NonNull
    @Override
    public PagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayoutId(parent.getContext(), theLayout),
                        parent, false);
        final PagerViewHolder pagerViewHolder = new PagerViewHolder(v);
        holders.add(pagerViewHolder);
        // The listener captures this holder, so a playback stop or a destroyed surface restores
        // the page that started playback.
        MediaPlayerLoader.OnMediaStateChangedListener onMediaStateChangedListener = new MediaPlayerLoader.OnMediaStateChangedListener() {
            @Override
            public void onSurfaceDestroyed() {
                reshow(pagerViewHolder);
            }

            @Override
            public void onMediaStop() {
                reshow(pagerViewHolder);
            }
        };

        // Taps on the cover and taps on the image both go to the same listener, so
        // onItemClickListener must be set before any tap.
        pagerViewHolder.flVideoCover.setOnClickListener(v1 -> imageBgWhite =
                onItemClickListener.onClick());

        pagerViewHolder.ivVideoPlay.setOnClickListener(v1 -> {
            // A tap on a non-video page, or on the page whose video is already the loader's
            // current media, does nothing.
            MediaInfoEntity entity = data.get(pagerViewHolder.getAdapterPosition());
            if (entity.mediaType != ConstLegacy.MediaType.VIDEO) {
                return;
            }
            // 视频正在播放
            if (mediaPlayerLoader != null && mediaPlayerLoader.isCurrentMedia(entity.uri)) {
                return;
            }
            // The still image and the play button are hidden before playback starts; reshow brings
            // them back.
            pagerViewHolder.pivPreview.setVisibility(View.INVISIBLE);
            pagerViewHolder.ivVideoPlay.setVisibility(View.GONE);
            if (mediaPlayerLoader == null) {
                mediaPlayerLoader = new MediaPlayerLoader(fragment.getContext());
            }
            int[] showSize = ScreenAdaptation.getDisplayMetrics(fragment.getResources());
            // Dimensions are read from the file only when the entity lacks them, and the result is
            // written back to the entity so later taps skip this step. If reading or parsing
            // fails, the screen size with rotation 0 is used instead. For example, a missing
            // height yields a null string, parseInt throws, and the fallback applies.
            if (entity.width == 0 || entity.height == 0) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(fragment.getContext(), entity.uri);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height  = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    entity.width = Integer.parseInt(width);
                    entity.height = Integer.parseInt(height);
                    entity.orientation = Integer.parseInt(orientation);
                } catch (Exception e) {
                    if (UniSdkUtils.isDebug) {
                        e.printStackTrace();
                    }
                    UniSdkUtils.e(TAG, "onCreateViewHolder -> e: " + e.getMessage());
                    entity.width = showSize[0];
                    entity.height = showSize[1];
                    entity.orientation = 0;
                } finally {
                    try {
                        retriever.release();
                        // MediaMetadataRetriever is AutoCloseable only from API 29, so close is
                        // called only there. Failures during cleanup are logged and ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            retriever.close();
                        }
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "onCreateViewHolder -> e: " + e.getMessage());
                    }
                }
                UniSdkUtils.d(TAG, "orientation: " + entity.orientation
                        + " width " + entity.width + " height " + entity.height);
            }
            UniSdkUtils.d(TAG, "showSize: " + showSize[0] + " ; " + showSize[1]);

            // The surface is sized to the fitted width and height that getRealShowWH returns from
            // the screen size, the video size and its rotation.
            int[] wh = OtherUtils.getRealShowWH(showSize[0], showSize[1],
                    entity.width, entity.height, entity.orientation);
            int videoShowWidth = wh[0];
            int videoShowHeight = wh[1];

            UniSdkUtils.d(TAG, "videoShowWidth: " + videoShowWidth + " videoShowHeight " + videoShowHeight);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(videoShowWidth, videoShowHeight);
            pagerViewHolder.sfVideoPlayer.setLayoutParams(layoutParams);

            // The loader receives the entity, this page's surface and the listener tied to this
            // page.
            mediaPlayerLoader.setDataSourceAndSurfaceView(entity, pagerViewHolder.sfVideoPlayer, onMediaStateChangedListener);
        });

        pagerViewHolder.pivPreview.setOnSingleTapUpListener(new PreviewImageView.OnSingleTapUpListener() {
            @Override
            public void onSingleTapUp() {
                // 点击图片
                imageBgWhite = onItemClickListener.onClick();
            }
        });
        return pagerViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final PagerViewHolder holder, int position) {
        // Each bind shows the cover only for videos and resets the image to visible with
        // FIT_CENTER, because a recycled holder may have hidden it for playback.
        MediaInfoEntity entity = data.get(position);
        if (entity.mediaType == ConstLegacy.MediaType.VIDEO) {
            holder.flVideoCover.setVisibility(View.VISIBLE);
        } else {
            holder.flVideoCover.setVisibility(View.GONE);
        }
        holder.pivPreview.setVisibility(View.VISIBLE);
        holder.pivPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Loads the edited copy when one exists, otherwise the original, at full-screen size.
        if (entity.editedEntity != null) {
            ImageLoader.getLoader()
                    .loadBitmap(holder.pivPreview, entity.editedEntity, ImageLoader.SizeType.FULL_SCREEN, true);
        } else {
            ImageLoader.getLoader()
                    .loadBitmap(holder.pivPreview, entity, ImageLoader.SizeType.FULL_SCREEN, true);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Restores a page after playback: the image and the play button become visible, and the
     * surface is removed from the layout.
     */
    private void reshow(PagerViewHolder pagerViewHolder) {
        pagerViewHolder.pivPreview.setVisibility(View.VISIBLE);
        pagerViewHolder.ivVideoPlay.setVisibility(View.VISIBLE);
        pagerViewHolder.sfVideoPlayer.setVisibility(View.GONE);
    }

    /**
     * Drops the fragment reference and destroys the loader; the loader field itself stays set.
     */
    public void destroyMediaPlayer() {
        this.fragment = null;
        if (mediaPlayerLoader != null) {
            mediaPlayerLoader.destroy();
        }
    }

    /**
     * Stop and reset are forwarded only if a loader was ever created; before the first play tap
     * they do nothing.
     */
    public void stopMediaPlayer() {
        if (mediaPlayerLoader != null) {
            mediaPlayerLoader.stop();
        }
    }

    public void resetPlayer() {
        if (mediaPlayerLoader != null) {
            mediaPlayerLoader.reset();
        }
    }

}
