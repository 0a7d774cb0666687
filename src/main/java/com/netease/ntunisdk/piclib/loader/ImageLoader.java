/*
 * Loads thumbnails and previews into TagImageView instances, using the view's custom tag (media
 * URI plus size type) as the key of what the view should show. Images, GIFs and resource IDs go to
 * Glide. Video frames are taken by a LoadBitmapTask with MediaMetadataRetriever and cached in
 * BitmapCache under the same tag. A synchronized WeakHashMap tracks the pending task of each view
 * so loadBitmap can reprioritise or cancel it, and each task removes its entry in onDone. Results
 * are applied only while the view still carries the task's tag, so views rebound meanwhile ignore
 * stale results.
 */
package com.netease.ntunisdk.piclib.loader;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.BitmapCache;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class ImageLoader {

    private final String TAG = "Image4ShowLoader";

    private static ImageLoader loader;
    /**
     * Glide's memory cache is skipped while disk caching keeps both source and transformed data; a
     * failed load shows the load-failed drawable.
     */
    RequestOptions options = new RequestOptions()
            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.png_us_picedit_load_failed);
    /**
     * Keys are weak, so an entry disappears once its view is collected; all access goes through
     * the synchronized helpers because tasks also remove entries from onDone.
     */
    private WeakHashMap<ImageView, LoadBitmapTask> taskMap;
    /**
     * Created only on Android P and later and asks for RGB_565 frames, which take half the memory
     * of ARGB_8888; LoadBitmapTask uses it only on R and later.
     */
    private MediaMetadataRetriever.BitmapParams bitmapParams;

    public static ImageLoader getLoader() {
        if (loader == null) {
            synchronized (ImageLoader.class) {
                if (loader == null) {
                    loader = new ImageLoader();
                }
            }
        }
        return loader;
    }

    public ImageLoader() {
        taskMap = new WeakHashMap<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bitmapParams = new MediaMetadataRetriever.BitmapParams();
            bitmapParams.setPreferredConfig(Bitmap.Config.RGB_565);
        }
    }

    private synchronized void addTask(ImageView ivContent, LoadBitmapTask task) {
        taskMap.put(ivContent, task);
    }

    private synchronized LoadBitmapTask getTask(ImageView ivContent) {
        return taskMap.get(ivContent);
    }

    public synchronized LoadBitmapTask removeTask(ImageView ivContent) {
        return taskMap.remove(ivContent);
    }

    /**
     * @param invokeGif
     *            为 true 时以动图方式加载 GIF
     */
    public void loadBitmap(final TagImageView ivContent, final MediaInfoEntity mediaInfoEntity, SizeType sizeType, boolean invokeGif) {
        // Example: the same URI requested at MICRO and at FULL_SCREEN gives two tags, so each size
        // is loaded and cached separately. A view already holding this exact tag returns at once,
        // so rebinding the same item does nothing.
        final String tag = mediaInfoEntity.uri + sizeType.toString();
        if (tag.equals(ivContent.getCustomTag())) {
            return;
        }
        ivContent.setCustomTag(tag);
        // A non-zero resource ID wins over the URI and is loaded by Glide without the shared
        // options.
        if (mediaInfoEntity.resId != 0) {
            Glide.with(ivContent.getContext())
                    .load(mediaInfoEntity.resId)
                    .listener(new TagRequestListener<>(tag, ivContent))
                    .into(ivContent);
            return;
        }
        if (mediaInfoEntity.mediaType != ConstLegacy.MediaType.VIDEO) {
            // GIFs animate only when invokeGif is set; otherwise they are decoded as a single
            // bitmap, like still images.
            if (invokeGif && mediaInfoEntity.mediaType == ConstLegacy.MediaType.GIF) {
                Glide.with(ivContent.getContext())
                        .asGif()
                        .load(mediaInfoEntity.uri)
                        .listener(new TagRequestListener<>(tag, ivContent))
                        .apply(options)
                        .into(ivContent);
            } else {
                Glide.with(ivContent.getContext())
                        .asBitmap()
                        .load(mediaInfoEntity.uri)
                        .listener(new TagRequestListener<>(tag, ivContent))
                        .apply(options)
                        .into(ivContent);
            }
        } else {
            // Video thumbnails bypass Glide. A cache hit is shown at once, and any task still
            // pending for this view is cancelled because its result is no longer wanted.
            Bitmap lruBitmap = BitmapCache.getBitmapCache(ivContent.getContext()).get(tag);
            if (lruBitmap != null) {
                ivContent.setImageBitmap(lruBitmap);
                LoadBitmapTask task = removeTask(ivContent);
                if (task != null) {
                    task.cancel();
                }
                return;
            } else {
                // Clearing the view on a miss keeps the previous item's frame from showing while
                // the new one loads.
                ivContent.setImageBitmap(null);
            }
            boolean createAndPost = true;
            LoadBitmapTask task = getTask(ivContent);
            if (task != null) {
                // The view's tag was just set to tag, so this compares the pending task with the
                // current request. The same request only gets a fresh priority value instead of a
                // second task, while a task for another item is dropped and cancelled.
                if (ivContent.getCustomTag().equals(task.tag)) {
                    // 重新刷新优先级
                    task.priority = System.currentTimeMillis();
                    createAndPost = false;
                } else {
                    removeTask(ivContent);
                    task.cancel();
                }
            }
            if (!createAndPost) {
                return;
            }
            // showSize is the width and height for the size type; the task turns it into the real
            // show size once the video's own dimensions are known.
            int[] showSize = OtherUtils.getShowSize(ivContent.getContext(), sizeType);
            LoadBitmapTask loadBitmapTask = new LoadBitmapTask(ivContent, mediaInfoEntity.uri, showSize[0], showSize[1], mediaInfoEntity, tag);
            addTask(ivContent, loadBitmapTask);
            TaskExecutor.execute(loadBitmapTask);
        }
    }

    /**
     * Picks the display size through OtherUtils.getShowSize and forms part of each load tag.
     */
    public enum SizeType {
        MICRO, // 小分辨率
        HALF_SCREEN, // 屏幕的一半
        FULL_SCREEN, // 全屏
        REAL_HALF_SCREEN, // 高保真模式下的 屏幕的一半
        REAL_FULL_SCREEN, // 高保真模式下的 全屏
        REAL_DOUBLE_SCREEN // 高保真模式下的 双倍全屏
    }

    /**
     * Returning false from both callbacks lets Glide carry on with its default handling, such as
     * setting the resource or the error drawable. On failure the tag is passed to resetCustomTag,
     * as LoadBitmapTask.onFailure also does.
     */
    static class TagRequestListener<T> implements RequestListener<T> {

        String tag;
        TagImageView imageView;

        public TagRequestListener(String tag, TagImageView imageView) {
            this.tag = tag;
            this.imageView = imageView;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
            imageView.resetCustomTag(tag);
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    }

    /**
     * Takes one frame of a video, sized for the view. It holds the view weakly so a queued task
     * does not keep a discarded view from being collected.
     */
    public class LoadBitmapTask extends PriorityTask<Bitmap> {

        WeakReference<TagImageView> ivRef;
        Uri uri;
        int showSizeWidth;
        int showSizeHeight;
        MediaInfoEntity entity;

        String tag;

        ThreadUtils.ScreenRelative screenRelative = new ThreadUtils.ScreenRelative();
        ThreadUtils.BitmapRelative bitmapRelative = new ThreadUtils.BitmapRelative();
        MediaMetadataRetriever retriever;

        public LoadBitmapTask(TagImageView imageView, Uri uri, int showSizeWidth, int showSizeHeight, MediaInfoEntity entity, String tag) {
            this.ivRef = new WeakReference<>(imageView);
            this.uri = uri;
            this.showSizeWidth = showSizeWidth;
            this.showSizeHeight = showSizeHeight;
            this.tag = tag;
            this.entity = entity;
        }

        @Override
        public Bitmap doInBackground() throws Throwable {
            Bitmap bitmap = null;
            // Quits before any decoding when the view is gone or now shows another item; returning
            // null makes onSuccess do nothing.
            if (ivRef.get() == null || !ivRef.get().getCustomTag().equals(tag)) {
                return null;
            }
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(ivRef.get().getContext(), uri);  //设置数据源
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String tempOrientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // The parsed values are written into the shared entity. A missing metadata value makes
            // parseInt throw, so the task ends before any frame is taken and the retriever is left
            // for onDone to release.
            entity.width = Integer.parseInt(widthStr);
            entity.height = Integer.parseInt(heightStr);
            entity.orientation = Integer.parseInt(tempOrientation);

            int[] wh = screenRelative.getRealShowWH(showSizeWidth, showSizeHeight, entity.width, entity.height, entity.orientation);
            int realShowWidth = wh[0];
            int realShowHeight = wh[1];
            // There are three paths by API level. On R and later the platform scales the frame and
            // uses the RGB_565 parameters. On O_MR1 and later it only scales. Older devices decode
            // the full frame and scale it afterwards. A negative time lets the platform pick a
            // representative frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && bitmapParams != null) {
                bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, realShowWidth, realShowHeight, bitmapParams);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, realShowWidth, realShowHeight);
            } else {
                bitmap = retriever.getFrameAtTime();
                bitmap = bitmapRelative.createScaleBitmap(bitmap, realShowWidth, realShowHeight);
            }
            retriever.release();
            return bitmap;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // The bitmap is shown and cached under the tag only if the view still wants it, so the
            // next loadBitmap with the same tag is served from BitmapCache.
            if (ivRef.get() != null && tag.equals(ivRef.get().getCustomTag())) {
                ivRef.get().setImageBitmap(bitmap);
                BitmapCache.getBitmapCache(ivRef.get().getContext()).addBitmap(tag, bitmap);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            try {
                if (t != null) {
                    UniSdkUtils.e(TAG, "throwable: " + t.getMessage());
                }
                // Only a view that still carries this tag gets the failure image; the try block
                // keeps an exception here from escaping the failure callback.
                if (ivRef.get() != null && tag.equals(ivRef.get().getCustomTag())) {
                    ivRef.get().setImageResource(R.drawable.png_us_picedit_load_failed);
                    ivRef.get().resetCustomTag(tag);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "onFailure -> e: " + e.getMessage());
            }
        }

        @Override
        public void onCancel() {

        }

        /**
         * Cleanup after the task ends removes the view's map entry. It also releases the retriever
         * here, so the retriever is freed even when doInBackground threw before its own release.
         */
        @Override
        protected void onDone() {
            super.onDone();
            try {
                if (ivRef.get() != null) {
                    removeTask(ivRef.get());
                }
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "onDone e: " + e.getMessage());
            }
        }
    }
}
