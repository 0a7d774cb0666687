/*
 * Turns a picked image into a scaled copy in the external cache and passes the result to a
 * listener. In doInBackground, a zero quality with a source already in the requested format
 * returns the source entity unchanged. Otherwise the source is opened by uri or path, and missing
 * width, height and orientation are filled in. It is then decoded, subsampled to fit showSize when
 * quality is nonzero, and compressed to JPEG or PNG. The shared field entity carries the result
 * from doInBackground and onSuccess into onDone. onDone copies selectedIndex and notifies the
 * listener, while onFailure closes the last stream kept in input.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ScaleImageLoadTask extends PriorityTask<MediaInfoEntity> {
    private static final String TAG = "ScaleImageLoadTask";
    /**
     * Context and listener are held weakly so a pending task does not keep them reachable; the
     * listener is only called if it is still reachable.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<OnScaleCallbackListener> listenerRef;
    /**
     * Handed back unchanged with the callback so the caller can match the result to its request.
     */
    private final long taskTag;
    private final MediaInfoEntity localEntity;
    /**
     * Read as index 0 for width and index 1 for height.
     */
    private final int[] showSize;
    /**
     * Zero means no recompression: a matching source is returned as is, otherwise it is decoded at
     * full size and JPEG output uses quality 100 instead of 80.
     */
    private final int quality;
    private final String imageFormat;
    /**
     * Not final because a name that is not .jpg or .jpeg gets its extension replaced with .png.
     */
    private String outputFileName;
    /**
     * Result shared by doInBackground, onSuccess and onDone; null means no scaled copy was
     * produced.
     */
    private MediaInfoEntity entity;
    /**
     * Most recently opened source stream, kept in a field so onFailure can close it if decoding
     * throws.
     */
    private InputStream input;

    public ScaleImageLoadTask(Context context, MediaInfoEntity localEntity,
                              OnScaleCallbackListener listener, int[] showSize, String outputFileName, long taskTag, int quality, String imageFormat) {
        this.localEntity = localEntity;
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
        this.showSize = showSize;
        this.outputFileName = outputFileName;
        this.taskTag = taskTag;
        this.quality = quality;
        this.imageFormat = imageFormat;
    }

    @Override
    public void onSuccess(MediaInfoEntity data) {
        entity = data;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {

        UniSdkUtils.d(TAG, "localEntity.uri: " + localEntity.uri);
        UniSdkUtils.d(TAG, "localEntity.absolutePath: " + localEntity.absolutePath);
        // Without recompression, a source already in the requested format is returned as is
        if (quality == 0) {
            // Raw, case-sensitive suffix test, so imageFormat "png" matches "/x/a.png"; the next
            // branch treats jpg and jpeg as one format.
            if (localEntity.absolutePath.endsWith(imageFormat)) {
                return localEntity;
            } else if (("jpeg".equals(imageFormat) || "jpg".equals(imageFormat)) &&
                    (localEntity.absolutePath.endsWith("jpeg") || localEntity.absolutePath.endsWith("jpg"))) {
                return localEntity;
            }
        }
        Bitmap scaleBitmap;
        // A content uri takes precedence over the file path whenever both are set.
        if (localEntity.uri != null) {
            input = contextRef.get().getContentResolver().openInputStream(localEntity.uri);
        } else {
            input = new FileInputStream(localEntity.absolutePath);
        }

        if (quality != 0) {
            // Recompressing decodes from fresh streams below.
            input.close();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Missing dimensions are read from the image bounds
            if (this.localEntity.width == 0 || localEntity.height == 0) {
                int bitmapWidth;
                int bitmapHeight;
                if (this.localEntity.uri != null) {
                    input = contextRef.get().getContentResolver().openInputStream(localEntity.uri);
                } else {
                    input = new FileInputStream(localEntity.absolutePath);
                }
                opts.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled, and no
                // pixel memory is allocated.
                BitmapFactory.decodeStream(input, null, opts);
                bitmapWidth = opts.outWidth;
                bitmapHeight = opts.outHeight;
                input.close();
                // Store the dimensions back in the media store
                if (this.localEntity.uri != null) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.WIDTH, bitmapWidth);
                    values.put(MediaStore.Images.Media.HEIGHT, bitmapHeight);
                    try {
                        contextRef.get().getContentResolver().update(localEntity.uri, values, null, null);
                    } catch (Exception e) {
                        // A uri the app may not write to keeps its record; the sizes are still used.
                        UniSdkUtils.e(TAG, "update -> e: " + e.getMessage());
                    }
                }
                // Cached on the source entity, so later steps and the copied result entity reuse
                // them.
                localEntity.width = bitmapWidth;
                localEntity.height = bitmapHeight;
            }

            // Zero in either dimension means there is nothing to scale against, so no output is
            // produced.
            if (localEntity.width == 0 || localEntity.height == 0) {
                return null;
            }

            ThreadUtils.ScreenRelative relative = new ThreadUtils.ScreenRelative();
            // Orientation 0 is treated as unknown and looked up from the uri or path.
            if (localEntity.orientation == 0) {
                if (this.localEntity.uri != null) {
                    localEntity.orientation = relative.getOrientation(contextRef.get(), localEntity.uri, localEntity.absolutePath);
                } else {
                    localEntity.orientation = relative.getOrientation(localEntity.absolutePath);
                }
            }
            UniSdkUtils.d(TAG, "showSize: < " + showSize[0] + " , " + showSize[1] + " >");
            // Index 0 is the target width and index 1 the target height; both go to
            // createScaleBitmap along with the original width, which drives subsampling.
            int[] realShowWH = relative.getRealAdaptableShowWH(showSize[0], showSize[1], localEntity.width, localEntity.height);
            UniSdkUtils.d(TAG, "realShowWH: < " + realShowWH[0] + " , " + realShowWH[1] + " >");
            if (localEntity.uri != null) {
                input = contextRef.get().getContentResolver().openInputStream(localEntity.uri);
            } else {
                input = new FileInputStream(localEntity.absolutePath);
            }
            // The earlier streams are closed, so a fresh stream is needed for the real decode.
            scaleBitmap = createScaleBitmap(input, localEntity.width, realShowWH[0], realShowWH[1]);
        } else {
            // Full-resolution decode with no scaling; only the output format changes.
            scaleBitmap = BitmapFactory.decodeStream(input);
            input.close();
        }

        // Null when the decoder cannot read the stream.
        if (scaleBitmap == null) {
            return null;
        }
        UniSdkUtils.d(TAG, "scaleBitmap: < " + scaleBitmap.getWidth() + " , " + scaleBitmap.getHeight() + " >");

        // Output goes to the external cache; anything other than .jpg/.jpeg is written as .png
        File outputFile = null;
        FileOutputStream outputStream = null;
        boolean saveSuccess = false;
        // Files go into the uni_sdk_pic_edit_cache subfolder, which must already exist because
        // FileOutputStream does not create directories.
        File externalCacheDir = contextRef.get().getExternalCacheDir();
        if (outputFileName.endsWith(".jpg") || outputFileName.endsWith(".jpeg")) {
            outputFile = new File(externalCacheDir, "uni_sdk_pic_edit_cache" + File.separator + outputFileName);
            outputStream = new FileOutputStream(outputFile);
            saveSuccess = scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality == 0 ? 100 : 80, outputStream);
        } else {
            // index > 0 keeps a leading-dot name whole, for example "a.webp" becomes "a.png",
            // ".tmp" becomes ".tmp.png" and "photo" becomes "photo.png".
            int index = outputFileName.lastIndexOf(".");
            if (index > 0) {
                outputFileName = outputFileName.substring(0, index) + ".png";
            } else {
                outputFileName += ".png";
            }
            outputFile = new File(externalCacheDir, "uni_sdk_pic_edit_cache" + File.separator + outputFileName);
            outputStream = new FileOutputStream(outputFile);
            saveSuccess = scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        }
        outputStream.flush();
        outputStream.close();

        // Exif data is copied from the source to the output with the scaled dimensions, from the
        // uri or from the path.
        if (saveSuccess) {

            if (this.localEntity.uri != null) {
                new ThreadUtils.ExifRelative().saveExif(contextRef.get(), this.localEntity.uri, outputFile, scaleBitmap.getWidth(), scaleBitmap.getHeight(), false);
            } else {
                new ThreadUtils.ExifRelative().saveExif(this.localEntity.absolutePath, outputFile.getAbsolutePath(), scaleBitmap.getWidth(), scaleBitmap.getHeight(), false);
            }

            // Starts from a copy of the source and overwrites the fields that describe the new
            // file; bucketName is cleared because the file lies outside any media bucket.
            entity = new MediaInfoEntity(localEntity);
            entity.name = outputFile.getName();
            entity.absolutePath = outputFile.getAbsolutePath();
            // The authority is the package name plus ".piclib.OtherWayFileProvider", so it must
            // match a provider the app declares for the cache path.
            entity.uri = FileProvider.getUriForFile(contextRef.get(), contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider", outputFile);
            entity.width = scaleBitmap.getWidth();
            entity.height = scaleBitmap.getHeight();
            entity.bucketName = null;
            entity.size = outputFile.length();

        }

        // The bitmap is recycled after writing because the entity refers to the file, not to the
        // pixels.
        scaleBitmap.recycle();

        // Still null when compress reported failure, since entity is only assigned on a successful
        // save.
        return entity;
    }

    /**
     * Decodes the stream as {@link Bitmap.Config#RGB_565}, subsampled toward dstWidth, and scales it
     * down to dstWidth x dstHeight if it is still wider. The stream is closed afterwards.
     *
     * @param is        image stream
     * @param oWidth    original image width
     * @param dstWidth  target width
     * @param dstHeight target height
     */
    public static Bitmap createScaleBitmap(InputStream is, final int oWidth, final int dstWidth, final int dstHeight) throws IOException {
        // Halves the width while it stays at least dstWidth. For example, oWidth 4000 and dstWidth
        // 1080 give 2000, so sampleSize becomes 2, then 1000, which stops the loop. A width
        // already at or below dstWidth keeps sampleSize 1.
        int sampleSize = 1;
        int srcWidth = oWidth;
        while (srcWidth > dstWidth) {
            srcWidth /= 2;
            if (srcWidth < dstWidth) {
                break;
            }
            sampleSize *= 2;
        }

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;
        newOpts.inSampleSize = sampleSize;
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
        // ARGB_8888.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
        is.close();
        if (bitmap == null) {
            return null;
        }
        // Subsampling only reaches powers of two, so a decoded width above dstWidth, such as 2000
        // against 1080, is scaled exactly to the target.
        if (bitmap.getWidth() > dstWidth) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
            // createScaledBitmap can return the same object, so the source is only recycled when a
            // new bitmap was made.
            if (bitmap != newBitmap) {
                bitmap.recycle();
            }
            return newBitmap;
        } else {
            return bitmap;
        }
    }

    @SuppressWarnings("unused")
    private void transfer(float bytes, String s) {
        String size;
        // Formats a byte count with the largest fitting unit and logs it after prefix s.
        if (bytes >= (1024 * 1024 * 1024)) {
            // G
            size = bytes / (1024 * 1024 * 1024) + " GB";
        } else if (bytes >= (1024 * 1024)) {
            // M
            size = bytes / (1024 * 1024) + " MB";
        } else if (bytes > 1024) {
            // K
            size = bytes / 1024 + " KB";
        } else {
            size = bytes + " bit";
        }
        UniSdkUtils.d(TAG, s + size);
    }

    @Override
    protected void onDone() {
        super.onDone();
        // The listener always receives a non-null entity, and a failed task yields a blank one.
        if (entity == null) {
            UniSdkUtils.w(TAG, "ScaleImageLoadTask failed");
            entity = new MediaInfoEntity();
        }
        // selectedIndex is copied onto every result so the caller can place it.
        entity.selectedIndex = localEntity.selectedIndex;
        if (listenerRef.get() != null) {
            listenerRef.get().onCallback(entity, taskTag);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailure(Throwable throwable) {
        UniSdkUtils.e(TAG, "ScaleImageLoadTask onFailure");
        if (throwable != null) {
            UniSdkUtils.e(TAG, "ScaleImageLoadTask onFailure -> " + throwable.getMessage());
        }
        // Covers an exception thrown while a stream was open, before the code reached its own
        // close.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnScaleCallbackListener {
        void onCallback(MediaInfoEntity entry, long tag);
    }

}
