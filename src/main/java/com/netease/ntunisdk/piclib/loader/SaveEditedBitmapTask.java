/*
 * Writes the bitmap produced by a MatrixImageView to a new PNG or JPEG file in the external cache
 * and returns a MediaInfoEntity for it, built from the original entity. doInBackground returns an
 * entity built from the original unchanged when the view has no edited bitmap, and null when
 * saving fails. onSuccess stores a saved result as the original entity's editedEntity and posts
 * sendSelected to the view model; failures show a toast and reset the finish button's text. All
 * collaborators are held weakly, and onDone clears loadingCover.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.view.MatrixImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class SaveEditedBitmapTask extends PriorityTask <MediaInfoEntity> {

    private static final String TAG = "SaveEditedBitmapTask";

    WeakReference<MatrixImageView> mViewRef;
    WeakReference<ViewModelPicLib> viewModelPicLibRef;
    WeakReference<Context> contextRef;
    WeakReference<MediaInfoEntity> oriEntityRef;
    WeakReference<Button> btEditCompleteRef;

    public SaveEditedBitmapTask(MatrixImageView mView, ViewModelPicLib viewModelPicLib, Context context, MediaInfoEntity oriEntity, Button btEditComplete) {
        this.mViewRef = new WeakReference<>(mView);
        this.viewModelPicLibRef = new WeakReference<>(viewModelPicLib);
        this.contextRef = new WeakReference<>(context);
        this.oriEntityRef = new WeakReference<>(oriEntity);
        this.btEditCompleteRef = new WeakReference<>(btEditComplete);
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        // A task canceled before it starts returns null at once; onSuccess and onFailure also
        // return early when canceled.
        if (isCanceled()) {
            return null;
        }
        if (contextRef.get() != null && mViewRef.get() != null) {
            Bitmap bitmap = mViewRef.get().getEditPic();
            if (bitmap == null) {
                // With no edited bitmap, the result is an entity built from the original;
                // onSuccess still takes the edited branch if isEditImage is set or that entity has
                // a URI.
                return new MediaInfoEntity(oriEntityRef.get());
            }
            if (contextRef.get() != null && oriEntityRef.get() != null) {
                String oriName = oriEntityRef.get().name;
                UniSdkUtils.d(TAG, "doInBackground -> name: " + oriName);
                // Strips the extension: "IMG_1.jpg" becomes "IMG_1" and "a.b.png" becomes "a.b";
                // because the test is i > 0, a name like ".hidden" is kept whole.
                int i = oriName.lastIndexOf(".");
                if (i > 0) {
                    oriName = oriName.substring(0, i);
                }
                String imageFormat = viewModelPicLibRef.get().imageFormat;
                boolean isPngOutput = false;
                // An empty format or "png" gives PNG; any other value, such as "jpg", selects JPEG
                // encoding and is used as the file extension as given.
                if (TextUtils.isEmpty(imageFormat) || "png".equals(imageFormat)) {
                    // 未指定格式时默认 PNG 输出
                    imageFormat = "png";
                    isPngOutput = true;
                }
                UniSdkUtils.d(TAG, "doInBackground -> isPngOutput: " + isPngOutput);
                // Example name: "IMG_1_edited_<millis>.png" under "uni_sdk_pic_edit_cache" in the
                // external cache dir; the subfolder is not created here, so FileOutputStream
                // throws if it is missing.
                File tempFile = new File(contextRef.get().getExternalCacheDir(), "uni_sdk_pic_edit_cache" + File.separator + oriName + "_edited_" + System.currentTimeMillis() + "." + imageFormat);
                UniSdkUtils.d(TAG, "doInBackground -> tempFile: " + tempFile.getAbsolutePath());
                // The URI needs only the path mapping, so it can be built before the file exists.
                Uri saveUri = FileProvider.getUriForFile(contextRef.get(), contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider", tempFile);
                FileOutputStream fos = new FileOutputStream(tempFile);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                if (isPngOutput) {
                    // PNG is lossless and ignores the quality value; on a false return the stream
                    // is closed and null leads to the "picedit_save_failed" toast.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        // 失败
                        fos.close();
                        return null;
                    }
                } else {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        // 失败
                        fos.close();
                        return null;
                    }
                }
                fos.close();
                // The dimensions were taken from the bitmap before compressing; saveExif gets the
                // original's URI when it has one, otherwise its absolutePath, along with the new
                // file.
                if (oriEntityRef.get().uri != null) {
                    new ThreadUtils.ExifRelative().saveExif(contextRef.get(), oriEntityRef.get().uri, tempFile, width, height, true);
                } else {
                    new ThreadUtils.ExifRelative().saveExif(oriEntityRef.get().absolutePath, tempFile.getAbsolutePath(), width, height, true);
                }
                // Other fields come from the original; name, size in pixels, path and URI are
                // replaced with those of the saved file.
                MediaInfoEntity tempEntity = new MediaInfoEntity(oriEntityRef.get());
                tempEntity.name = tempFile.getName();
                tempEntity.width = width;
                tempEntity.height = height;
                tempEntity.absolutePath = tempFile.getAbsolutePath();
                tempEntity.uri = saveUri;
                return tempEntity;
            }
        }
        return null;
    }

    @Override
    public void onSuccess(MediaInfoEntity result) {
        try {
            if (isCanceled()) {
                return;
            }
            ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
            if (viewModelPicLib == null || contextRef.get() == null) {
                return;
            }
            // A null result means saving failed: show a toast and restore the button's
            // "picedit_finish" text so the user can retry.
            if (result == null) {
                // 异常
                Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_save_failed"), Toast.LENGTH_SHORT).show();
                if (btEditCompleteRef.get() != null) {
                    btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
                }
                return;
            }
            // Attaches the result to the original entity, restores the button text unless
            // singleJumpClip is set, and sends true only in edit-image or single-clip mode.
            if (viewModelPicLib.isEditImage || result.uri != null) {
                if (oriEntityRef.get() != null) {
                    oriEntityRef.get().editedEntity = result;
                    if (!viewModelPicLib.singleJumpClip) {
                        btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
                    }
                    viewModelPicLib.sendSelected.setValue(viewModelPicLib.isEditImage || viewModelPicLib.singleJumpClip);
                }
            } else {
                // With no URI and not in edit-image mode: single-clip mode still sends true;
                // otherwise the target's edit is discarded and removed from editedInfoMap before
                // false is sent.
                UniSdkUtils.d(TAG, "init -> getEditPic is null");
                if (viewModelPicLib.singleJumpClip) {
                    // 直接跳转剪切
                    viewModelPicLib.sendSelected.setValue(true);
                } else {
                    viewModelPicLib.targetEditEntity.editedEntity = null;
                    viewModelPicLib.editedInfoMap.remove(viewModelPicLib.targetEditEntity);
                    viewModelPicLib.sendSelected.setValue(false);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onSuccess -> " + e.getMessage());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        try {
            if (isCanceled()) {
                return;
            }
            ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
            if (viewModelPicLib == null || contextRef.get() == null) {
                return;
            }
            Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_save_failed"), Toast.LENGTH_SHORT).show();
            if (btEditCompleteRef.get() != null) {
                btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
            }
            // Only in single-clip mode is a failure reported through sendSelected, as false.
            if (viewModelPicLib.singleJumpClip) {
                viewModelPicLib.sendSelected.setValue(false);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onFailure -> " + e.getMessage());
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onDone() {
        super.onDone();
        ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
        if (viewModelPicLib != null) {
            viewModelPicLib.loadingCover.setValue(false);
        }
    }
}
