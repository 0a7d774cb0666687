/*
 * Turns a file just captured by a camera into a MediaInfoEntity in the background, then routes it
 * through the picker's shared ViewModelPicLib. doInBackground treats a path ending in ".mp4" as
 * video and reads its size, rotation and duration with MediaMetadataRetriever, flagging it when
 * over the view model's limits; any other path is read as an image by decoding only its bounds.
 * onSuccess first asks the media scanner to index the file, then either hands the entity to the
 * album list, opens the edit fragment, or fills the preview list and opens the preview fragment.
 * onDone clears the loading cover.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class PhotographTask extends PriorityTask <MediaInfoEntity> {
    private final static String TAG = "PhotographTask";

    /**
     * Context and view model are held weakly so the task does not keep them reachable, and get()
     * can return null once they are collected.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<ViewModelPicLib> viewModelPicLibRef;
    private final File file;
    /**
     * Stays null when the constructor gets a null URI string; metadata is then read from the path,
     * and a FileProvider URI is built for the file.
     */
    private Uri uriFromCamera;

    /**
     * Only changes the video size check: the custom camera path allows 5 MB of slack over the
     * limit.
     */
    private boolean fromCustomCamera; // 自定义相机，还是系统相机

    public PhotographTask(Context context, String uriFromCamera, ViewModelPicLib viewModelPicLib, String path, boolean fromCustomCamera) {
        contextRef = new WeakReference<>(context);
        if (uriFromCamera != null) {
            this.uriFromCamera = Uri.parse(uriFromCamera);
        }
        viewModelPicLibRef = new WeakReference<>(viewModelPicLib);
        this.file = new File(path);
        this.fromCustomCamera = fromCustomCamera;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable  {
        MediaInfoEntity tempEntity = new MediaInfoEntity();
        // Only the ".mp4" suffix selects the video branch; any other extension, for example ".jpg"
        // or ".3gp", goes through the image branch.
        if (file.getAbsolutePath().endsWith(".mp4")) {
            tempEntity.mediaType = ConstLegacy.MediaType.VIDEO;
            tempEntity.mediaTypeString = "video";
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            // With no camera URI the retriever reads the path; otherwise it reads the system
            // camera's URI through the context.
            if (uriFromCamera == null) {
                mmr.setDataSource(file.getAbsolutePath());
            } else {
                mmr.setDataSource(contextRef.get(), uriFromCamera);
            }
            String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            tempEntity.name = file.getName();
            // Integer.parseInt throws NumberFormatException when a key is absent (null) or not
            // numeric, and that throwable leaves doInBackground.
            tempEntity.width = Integer.parseInt(width);
            tempEntity.height = Integer.parseInt(height);
            tempEntity.orientation = Integer.parseInt(rotation);
            tempEntity.duration = Integer.parseInt(duration);
            // A zero width, height or duration yields null, which onSuccess handles like a failed
            // capture with the "picedit_add_failed" toast.
            if (tempEntity.width == 0 || tempEntity.height == 0 || tempEntity.duration == 0) {
                return null;
            } else {
                // A limit of zero or below disables the size check entirely.
                if (viewModelPicLibRef.get().videoMaxSelectSize > 0) {
                    if (fromCustomCamera) {
                        // Example with a limit of 104857600 (100 MB): a 108 MB file is 8 MB over,
                        // which is more than 5242880, so it is flagged; a 104 MB file is not.
                        if (file.length() - viewModelPicLibRef.get().videoMaxSelectSize > 5242880L) {
                            // 5MB 之内的偏差可接受
                            tempEntity.overSize = true;
                        }
                    } else if (file.length() > viewModelPicLibRef.get().videoMaxSelectSize) {
                        tempEntity.overSize = true;
                    }
                }
                // Unlike the size limit, this comparison has no positivity guard, so it applies
                // whatever value videoMaxSelectDuration holds.
                if (tempEntity.duration > viewModelPicLibRef.get().videoMaxSelectDuration) {
                    tempEntity.overDuration = true;
                }
            }
        } else {
            tempEntity.mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
            tempEntity.mediaTypeString = "image";
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Fills only outWidth and outHeight without allocating pixels; if the file cannot be
            // decoded both come back as -1, and this branch does not check for that.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            tempEntity.name = file.getName();
            tempEntity.width = options.outWidth;
            tempEntity.height = options.outHeight;
            tempEntity.orientation = new ThreadUtils.ScreenRelative().getOrientation(file.getAbsolutePath());
        }
        if (uriFromCamera == null) { // 自定义相机拍摄的方式
            // The authority "<package>.piclib.OtherWayFileProvider" must match a provider declared
            // in the manifest, or getUriForFile throws IllegalArgumentException.
            tempEntity.uri = FileProvider.getUriForFile(contextRef.get(), contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider", file);
        } else { // 系统的相机为准
            tempEntity.uri = uriFromCamera;
        }
        // Size and absolute path always come from the file, even when the URI came from the system
        // camera.
        tempEntity.size = file.length();
        tempEntity.absolutePath = file.getAbsolutePath();
        return tempEntity;
    }

    @Override
    public void onSuccess(MediaInfoEntity result) {
        try {
            if (result != null && contextRef.get() != null) {
                // Broadcasts a scan request for the file so that media queries can find the new
                // capture.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(result.absolutePath)));
                contextRef.get().sendBroadcast(scanIntent);
                // In "openAlbum" mode the entity is posted to notifyShowingDataUpdate; every other
                // method type goes on to editing or preview.
                if (viewModelPicLibRef.get().mediaRequestOptions.methodType.equals("openAlbum")) {
                    viewModelPicLibRef.get().notifyShowingDataUpdate.setValue(result);
                } else {
                    if (viewModelPicLibRef.get().singleJumpClip) {
                        // 直接跳转剪切
                        result.selectedIndex = 1;
                        viewModelPicLibRef.get().targetEditEntity = result;
                        viewModelPicLibRef.get().selectedHolder.selectedList.add(result);
                        viewModelPicLibRef.get().newFragment.setValue("com.netease.ntunisdk.piclib.fragment.EditMediaFragment");
                    } else {
                        // 跳转展示
                        viewModelPicLibRef.get().previewMediaData.list.clear();
                        if (!result.overSize && !result.overDuration) {
                            // When within limits, the entity joins the selection with UPDATE
                            // state, and the preview shows the whole selected list.
                            viewModelPicLibRef.get().selectedHolder.addEntity(result, null, 0, null, SelectedHolder.SelectedEntityState.UPDATE);
                            viewModelPicLibRef.get().previewMediaData.list.addAll(viewModelPicLibRef.get().selectedHolder.selectedList);
                        } else {
                            UniSdkUtils.d(TAG, "onSuccess -> overSize or overDuration");
                            // When over a limit, the preview shows only this entity, and its path
                            // is queued in needToDeleteCameraMediaFiles.
                            viewModelPicLibRef.get().previewMediaData.list.add(result);
                            viewModelPicLibRef.get().needToDeleteCameraMediaFiles.add(file.getAbsolutePath());
                            String tempMaxDuration;
                            String tempMaxSize;
                            // With arabFlag set the messages are fetched without format arguments;
                            // otherwise they are filled with the original duration and size
                            // limits.
                            if (viewModelPicLibRef.get().arabFlag) {
                                tempMaxDuration = contextRef.get().getString(R.string.picedit_select_over_duration);
                                tempMaxSize = contextRef.get().getString(R.string.picedit_select_over_size);
                            } else {
                                tempMaxDuration = contextRef.get().getString(R.string.picedit_select_over_duration, viewModelPicLibRef.get().videoMaxSelectDurationOriginal);
                                tempMaxSize = contextRef.get().getString(R.string.picedit_select_over_size, viewModelPicLibRef.get().videoMaxSelectSizeOriginal);
                            }
                            // Duration takes precedence, so a video over both limits shows only
                            // the duration toast.
                            if (result.overDuration) {
                                Toast.makeText(contextRef.get(), tempMaxDuration, Toast.LENGTH_SHORT).show();
                            } else if (result.overSize) {
                                Toast.makeText(contextRef.get(), tempMaxSize, Toast.LENGTH_SHORT).show();
                            }
                        }
                        viewModelPicLibRef.get().previewMediaData.position = 0;
                        viewModelPicLibRef.get().newFragment.setValue("com.netease.ntunisdk.piclib.fragment.PreviewMediaFragment");
                    }
                }
            } else {
                // Reached when doInBackground returned null or the context was collected; a toast
                // needs the context, but the error is logged either way.
                if (contextRef.get() != null) {
                    Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_add_failed"), Toast.LENGTH_SHORT).show();
                }
                UniSdkUtils.e(TAG, "entity from camera is null.");
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onSuccess -> e: " + e.getMessage());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        try {
            if (contextRef.get() != null) {
                Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_add_failed"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onFailure -> e: " + e.getMessage());
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onDone() {
        super.onDone();
        try {
            if (viewModelPicLibRef.get() != null) {
                viewModelPicLibRef.get().loadingCover.setValue(false);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onDone -> e: " + e.getMessage());
        }
    }
}
