/*
 * A background task that copies the file behind a picked content URI into a local file and builds
 * a MediaInfoEntity from it. doInBackground does the copy and reads size, type, dimensions,
 * orientation and, for video, duration. onSuccess hands the entity to the view model's
 * notifyShowingDataUpdate, and any failure shows a toast. onDone clears the static reference and
 * hides the loading cover. The static field lets other code reach the task while it runs.
 */
package com.netease.ntunisdk.piclib.loader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.view.LoadingCover;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 把其他应用选出的文件拷贝到缓存目录，作为新媒体加入相册列表（和拍摄的一样）
 */
public class LoadMediaFromOtherTask extends PriorityTask<MediaInfoEntity> {
    private static final String TAG = "LoadMediaFromOtherTask";

    /**
     * 拷贝进行中时不为 null
     */
    public static LoadMediaFromOtherTask loadMediaFromOtherTask;

    /**
     * Null when the picking Intent carried no data, and doInBackground then returns null.
     */
    private final Uri uri;
    private final WeakReference<Activity> contextRef;
    private final WeakReference<ViewModelPicLib> viewModelPicLibRef;
    private final WeakReference<LoadingCover> loadingCoverRef;
    /**
     * Shared with cancel, which sets writeFlag to false; a false writeFlag after the copy makes
     * doInBackground delete the file.
     */
    private final ThreadUtils.FileRelative fileRelative = new ThreadUtils.FileRelative();

    public LoadMediaFromOtherTask(Intent data, Activity context, ViewModelPicLib viewModelPicLib, LoadingCover loadingCover) {
        uri = data.getData();
        contextRef = new WeakReference<>(context);
        viewModelPicLibRef = new WeakReference<>(viewModelPicLib);
        loadingCoverRef = new WeakReference<>(loadingCover);
        // Each new task replaces the static reference; onDone clears it only while it still points
        // here, so a newer task's reference survives.
        loadMediaFromOtherTask = this;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        Activity context = contextRef.get();
        ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
        // The weak references are cleared once the activity or view model is gone, and onSuccess
        // treats the null result as failure.
        if (uri == null || context == null || viewModelPicLib == null) {
            return null;
        }
        File file = fileRelative.getFileNameFromUri(context, uri);
        if (file == null) {
            return null;
        }
        // Success is checked only after the copy returns: a cancel during it or a failed write
        // leaves a partial file, which is deleted.
        fileRelative.createTemporaryFile(context.getContentResolver().openInputStream(uri), file);
        if (isCanceled() || !fileRelative.writeFlag) {
            file.delete();
            return null;
        }
        MediaInfoEntity entity = new MediaInfoEntity();
        entity.name = file.getName();
        entity.absolutePath = file.getAbsolutePath();
        entity.suffix = OtherUtils.getPreSufFix(entity.name, ".")[1];
        entity.size = file.length();
        String mimeType = context.getContentResolver().getType(uri);
        // Video is chosen by MIME type or, when that is missing or not video, by the suffix being
        // in SUPPORT_VIDEO; everything else is handled as an image.
        if (OtherUtils.isVideo(mimeType) || ConstLegacy.SUPPORT_VIDEO.contains(entity.suffix)) {
            entity.mimeType = mimeType == null ? "video/" + entity.suffix : mimeType;
            entity.mediaType = ConstLegacy.MediaType.VIDEO;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(entity.absolutePath);
                // A missing or non-numeric metadata value makes parseInt throw, which leaves
                // doInBackground after the retriever is released in finally.
                entity.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                entity.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                entity.orientation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                entity.duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                // Released whether reading succeeded or threw.
                retriever.release();
            }
            // Compared directly with the view model's limit; e.g. a duration of 20000 against a
            // limit of 15000 marks the entity overDuration.
            entity.overDuration = entity.duration > viewModelPicLib.videoMaxSelectDuration;
            // A limit of 0 or less means there is no size limit.
            entity.overSize = viewModelPicLib.videoMaxSelectSize > 0 && entity.size > viewModelPicLib.videoMaxSelectSize;
        } else {
            entity.mimeType = mimeType == null ? "image/" + entity.suffix : mimeType;
            entity.mediaType = OtherUtils.isGif(entity.mimeType) ? ConstLegacy.MediaType.GIF : ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated; an unreadable file
            // leaves outWidth and outHeight at -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(entity.absolutePath, options);
            entity.width = options.outWidth;
            entity.height = options.outHeight;
            entity.orientation = new ThreadUtils.ScreenRelative().getOrientation(entity.absolutePath);
        }
        entity.mediaTypeString = entity.mediaType == ConstLegacy.MediaType.VIDEO ? "video" : "image";
        // The authority is the package name plus a fixed suffix, and it must match a FileProvider
        // declared in the manifest whose paths cover the copied file, or getUriForFile throws.
        entity.uri = FileProvider.getUriForFile(context, context.getPackageName() + ".piclib.OtherWayFileProvider", file);
        return entity;
    }

    @Override
    public void cancel() {
        super.cancel();
        // A copy that finishes after the cancel is then still treated as failed, and its file is
        // deleted.
        fileRelative.writeFlag = false;
    }

    @Override
    public void onSuccess(MediaInfoEntity result) {
        ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
        // A null result or a collected view model is reported through onFailure with a toast.
        if (result != null && viewModelPicLib != null) {
            viewModelPicLib.notifyShowingDataUpdate.setValue(result);
        } else {
            onFailure(null);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        Activity context = contextRef.get();
        if (context != null) {
            Toast.makeText(context, ResUtil.getString(context, "picedit_add_failed"), Toast.LENGTH_SHORT).show();
        }
        // t is null when this is reached from onSuccess.
        UniSdkUtils.e(TAG, "onFailure -> " + t);
    }

    @Override
    public void onCancel() {
        UniSdkUtils.d(TAG, "onCancel");
    }

    @Override
    protected void onDone() {
        super.onDone();
        // Clears the static reference only if no newer task has replaced it.
        if (loadMediaFromOtherTask == this) {
            loadMediaFromOtherTask = null;
        }
        ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
        // The view model's loadingCover LiveData is preferred; the cover view is dismissed
        // directly only once the view model is gone.
        if (viewModelPicLib != null) {
            viewModelPicLib.loadingCover.setValue(false);
        } else if (loadingCoverRef.get() != null) {
            loadingCoverRef.get().dismiss();
        }
    }
}
