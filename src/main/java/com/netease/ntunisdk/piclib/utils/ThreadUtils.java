/*
 * Helpers for a picture and video picker and editor, grouped into static nested classes. To save a
 * local file to the shared gallery, call insertMedia2Album, which runs createMediaUri, then
 * stream2Album, then cancelPending, then createEntityFromUri, and that in turn calls
 * createMediaInfoEntity. FileRelative has one instance flag: getFileNameFromUri sets it, and
 * createTemporaryFile reads it, so getFileNameFromUri must run first. ScreenRelative keeps static
 * volatile size arrays that every instance and thread shares, and resetCache clears them. Several
 * methods throw when called on the main thread, so callers must run them on a worker thread.
 */
package com.netease.ntunisdk.piclib.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.exifinterface.media.ExifInterface;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.loader.MediaLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Serves only as a namespace: it has no fields or methods of its own, only static nested classes.
 */
public class ThreadUtils {

    /**
     * Copies a document the user picked into a temporary cache file, and deletes files. The
     * writeFlag field lets another thread stop a copy that is in progress.
     */
    public static class FileRelative{

        private static final String TAG = "FileRelative";
        /**
         * Volatile, so a false written on another thread is seen by the copy loop before its next
         * chunk. It starts false, so createTemporaryFile writes nothing until getFileNameFromUri
         * has set it to true.
         */
        public volatile boolean writeFlag = false;

        public File getFileNameFromUri(Context context, Uri uri){
            // Sets the flag to true even when this method later returns null, which re-arms any
            // copy that follows.
            writeFlag = true;
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
            
            if(documentFile != null && !TextUtils.isEmpty(documentFile.getName())){
                // Only element 1 of the split display name is kept, as the extension. For a name
                // like "photo.jpg" the file is named "pic_edit_other_temp_", then the current
                // millis, then ".jpg". The millis keep repeated copies apart.
                String[] preSufFix = OtherUtils.getPreSufFix(documentFile.getName(), ".");
                File externalCacheDir = context.getExternalCacheDir();
                return new File(externalCacheDir, "pic_edit_other_temp_" + System.currentTimeMillis() + "." + preSufFix[1]);
            }else {
                // Reached when the URI yields no DocumentFile or the document has no display name.
                return null;
            }
        }
        
        /**
         * Copies the stream into the file in 8 KB chunks and takes ownership of the stream: it
         * closes the stream in every case. It returns the same file it was given whether the copy
         * finished, stopped early, failed, or the stream was null. The return value therefore does
         * not show success. Errors are logged, not thrown.
         */
        public File createTemporaryFile(InputStream inputStream, File file) {

            if(inputStream != null){
                FileOutputStream fos = null;
                try {
                    byte buffer[] = new byte[8192];
                    int count;
                    fos = new FileOutputStream(file);
                    while ((count = inputStream.read(buffer)) != -1) {
                        // The flag is checked after a read and before the write, so the chunk read
                        // when writeFlag was cleared is dropped. The file is then left holding
                        // only the data written so far.
                        if(!writeFlag){
                            break;
                        }
                        fos.write(buffer, 0, count);
                    }
                    fos.flush();
                } catch (Exception e) {
                    UniSdkUtils.e(TAG, "createTemporalFileFrom -> e: " + e.getMessage());
                } finally {
                    try {
                        if (inputStream != null) inputStream.close();
                        if (fos != null) fos.close();
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "createTemporalFileFrom -> e1: " + e.getMessage());
                    }
                }
            }
            return file;
        }

        /**
         * Does nothing for a null or empty list. It deletes each path that exists, ignores the
         * boolean that delete returns, and skips paths that do not exist.
         */
        public void deleteFiles(List<String> needDeleteList){
            if(needDeleteList != null && needDeleteList.size() > 0){
                // The main-thread check comes after the empty-list check, so an empty list passed
                // on the main thread returns quietly instead of throwing.
                if(Looper.getMainLooper() == Looper.myLooper()){
                    throw new RuntimeException("File deletion cannot be performed on the main thread");
                }

                // The try block wraps the whole loop, so one exception stops the deletion of any
                // paths left in the list.
                try {
                    for(String path : needDeleteList){
                        File file = new File(path);
                        if(file.exists()){
                            UniSdkUtils.d(TAG, "deleteFiles -> delete path: " + path);
                            file.delete();
                        }
                    }
                }catch (Exception e){
                    UniSdkUtils.e(TAG, "deleteFiles -> " + e.getMessage());
                }
            }
        }
    }

    public static class BitmapRelative{

        private static final String TAG = "BitmapRelative";

        /**
         * Takes ownership of oriBitmap, so callers must not use it afterwards. Filtering is off,
         * which gives nearest-neighbour sampling.
         */
        public Bitmap createScaleBitmap(Bitmap oriBitmap, int desWidth, int desHeight){
            Bitmap bitmap = Bitmap.createScaledBitmap(oriBitmap, desWidth, desHeight, false);
            // createScaledBitmap can return the source object itself, for example when the size is
            // unchanged. This check keeps the bitmap being returned from being recycled.
            if (oriBitmap != bitmap) {
                oriBitmap.recycle();
            }
            return bitmap;
        }
    }

    /**
     * Writes files into the shared MediaStore collections and turns MediaStore rows into
     * MediaInfoEntity objects.
     */
    public static class MediaRelative{

        private static final String TAG = "MediaRelative";

        /**
         * Copies the source file into the media library and returns the entity of the inserted media.
         * Must not be called on the main thread.
         */
        public MediaInfoEntity insertMedia2Album(Context context, String sourcePath, ConstLegacy.MediaType mediaType, String folderName) throws Exception {

            if(Looper.myLooper() == Looper.getMainLooper()){
                throw new Exception("Inserting media cannot be done on the main thread!");
            }

            if(context == null){
                return null;
            }

            File sourceFile = new File(sourcePath);

            if(!sourceFile.exists()){
                return null;
            }

            // The extension of the source name becomes the MIME subtype. For example, "clip.mp4"
            // saved as VIDEO gives "video/mp4".
            String[] preSufFix = OtherUtils.getPreSufFix(sourceFile.getName(), ".");

            // needPending is true, so when OtherUtils.higherThanQ() holds the new row is flagged
            // IS_PENDING until cancelPending runs below.
            Uri insertUri = createMediaUri(context, sourceFile.getName(), mediaType, true, preSufFix[1], folderName);

            UniSdkUtils.d(TAG, "insertMedia2Album -> insert: " + insertUri);

            // stream2Album closes the FileInputStream opened here.
            boolean stream2Album = stream2Album(new FileInputStream(sourcePath), context.getContentResolver(), insertUri);
            if(!stream2Album){
                return null;
            }

            // Must run only after all bytes are written. Clearing IS_PENDING makes the item
            // visible to other apps, so a partly written file is never shown.
            cancelPending(context, insertUri);

            // Reads the inserted row back to get its absolute path, size and dimensions. The
            // result is null when the row is missing or its extension is not a supported format.
            MediaInfoEntity mediaInfoEntity = createEntityFromUri(context, insertUri);

            if(mediaInfoEntity == null){
                return null;
            }

            // Ask the media scanner to index the new file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mediaInfoEntity.absolutePath))));

            return mediaInfoEntity;
        }

        public void cancelPending(Context context, Uri insertUri){
            if(context != null && insertUri != null && OtherUtils.higherThanQ()){
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                context.getContentResolver().update(insertUri, contentValues, null, null);
            }
        }

        /**
         * Inserts an empty row into the image or video collection and returns its content URI, or
         * null when the context is null, free storage is low, or the folder cannot be created. The
         * caller then writes the bytes through that URI.
         */
        public Uri createMediaUri(Context context, String fileName, ConstLegacy.MediaType mediaType, boolean needPending, String suffix, String folderName){
            UniSdkUtils.d(TAG, "fileName: " + fileName + " suffix: " + suffix + " folder: " + folderName);
            // The millis prefix gives repeated saves of the same name distinct display names. For
            // example, "shot.png" becomes the current millis, an underscore, then "shot.png".
            fileName = System.currentTimeMillis() + "_" + fileName;
            UniSdkUtils.d(TAG, "fileName: " + fileName);

            if(context == null){
                return null;
            }

            // The threshold is 20 × 1024 × 1024 = 20,971,520 bytes. The cast means context must be
            // an Activity here. The toast is posted to the UI thread because this method is meant
            // to run on a worker thread.
            if(OtherUtils.getAvailableInternalMemorySize() < 20 * 1024 * 1024) {
                ((Activity)context).runOnUiThread(() -> {
                    String toastTxt = ResUtil.getString(context, "picedit_rom_not_enough");
                    Toast.makeText(context.getApplicationContext(), toastTxt, Toast.LENGTH_LONG).show();
                });

                return null;
            }
            
            Uri uri = null;
            ContentValues values = new ContentValues();
            String mimeType = null;

            // The suffix is used as written, so "jpg" gives "image/jpg". Any type other than
            // VIDEO, including GIF, goes to the Images collection.
            if(mediaType == ConstLegacy.MediaType.VIDEO){
                if(TextUtils.isEmpty(suffix)){
                    mimeType = "video/mp4";
                }else {
                    mimeType = "video/" + suffix;
                }
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }else {
                if(TextUtils.isEmpty(suffix)){
                    mimeType = "image/png";
                }else {
                    mimeType = "image/" + suffix;
                }
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            UniSdkUtils.d(TAG, "createMediaUri mimeType: " + mimeType);

            // On this branch the system places the file through RELATIVE_PATH, under Movies or
            // Pictures. A null folderName falls back to NtUniVideo or NtUniImage.
            if(OtherUtils.higherThanQ()){
                if(mediaType == ConstLegacy.MediaType.VIDEO){
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH , Environment.DIRECTORY_MOVIES + "/" + (folderName == null ? "NtUniVideo" : folderName));
                }else {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH , Environment.DIRECTORY_PICTURES + "/" + (folderName == null ? "NtUniImage" : folderName));
                }
            }

            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

            if(OtherUtils.higherThanQ()){
                if(needPending){
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                }
            }else {
                File folderFile = null;
                if(mediaType == ConstLegacy.MediaType.VIDEO){
                    folderFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), (folderName == null ? "NtUniVideo" : folderName));
                }else {
                    folderFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),  (folderName == null ? "NtUniImage" : folderName));
                }

                if(!folderFile.exists()){
                    boolean mkdirs = folderFile.mkdirs();
                    if(!mkdirs){
                        return null;
                    }
                }
                File file = new File(folderFile, fileName);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }

            Uri insertUri = context.getContentResolver().insert(uri, values);

            values.clear();

            return insertUri;
        }

        /**
         * Copies in 8 KB chunks. It returns true only when the whole stream was written and both
         * streams closed without an exception. Both streams are closed again in finally, which has
         * no effect on a stream already closed. Errors are printed, not thrown.
         */
        public boolean stream2Album(FileInputStream inputStream, ContentResolver contentResolver, Uri insertUri){
            boolean result = false;
            OutputStream outputStream = null;
            try{
                outputStream = contentResolver.openOutputStream(insertUri);
                byte[] byteBuffer = new byte[8192];
                int length = -1;
                while((length = inputStream.read(byteBuffer)) != -1){
                     outputStream.write(byteBuffer, 0, length);
                }
                inputStream.close();
                outputStream.close();
                result = true;
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try{
                    if(outputStream != null){
                        outputStream.close();
                    }
                    if(inputStream != null){
                        inputStream.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            return result;
        }


        /**
         * Creates an entity for incoming uri media type, which should only be called from non-mainthreads
         */
        public MediaInfoEntity createEntityFromUri(Context context, Uri insertUri) throws Exception {

            if(Looper.myLooper() == Looper.getMainLooper()){
                throw new Exception("Inserting media cannot be done on the main thread!");
            }

            MediaInfoEntity entity = null;

            // A null URI, or one whose string form is empty, gives a null entity and runs no
            // query.
            if(insertUri == null || TextUtils.isEmpty(insertUri.toString())){
                return entity;
            }

            // A null projection fetches every column. The needed columns are then found by name,
            // and any column that is missing gives index -1, which is passed on unchanged.
            Cursor query = HookManager.queryContentResolver(context.getContentResolver(), insertUri, null, null, null, null);

            if(query != null && query.moveToFirst()){
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The arguments follow the parameter order of createMediaInfoEntity: id, path,
                // MIME type, width, height, duration, size, bucket, name, orientation. PROJECTION
                // entries 9 and 10 are not used. GIFs are allowed.
                entity = createMediaInfoEntity(insertUri,
                        query,
                        query.getColumnIndex(MediaLoader.PROJECTION[0]),
                        query.getColumnIndex(MediaLoader.PROJECTION[1]),
                        query.getColumnIndex(MediaLoader.PROJECTION[2]),
                        query.getColumnIndex(MediaLoader.PROJECTION[3]),
                        query.getColumnIndex(MediaLoader.PROJECTION[4]),
                        query.getColumnIndex(MediaLoader.PROJECTION[5]),
                        query.getColumnIndex(MediaLoader.PROJECTION[6]),
                        query.getColumnIndex(MediaLoader.PROJECTION[7]),
                        query.getColumnIndex(MediaLoader.PROJECTION[8]),
                        query.getColumnIndex(MediaLoader.PROJECTION[11]),
                        retriever,
                        context,
                        true);
                // The retriever is used only on this branch, so it is released here. The cursor is
                // closed on either branch that received one.
                retriever.release();
                query.close();
            } else if (query != null) {
                query.close();
            }

            return entity;
        }

        /**
         * Builds an entity from the row the cursor is on now, without moving the cursor, so the
         * same code serves single lookups and loops over many rows. It returns null when a GIF is
         * not allowed, when the extension is not a supported image or video format, or when a
         * video's duration cannot be found.
         */
        public static MediaInfoEntity createMediaInfoEntity(
                Uri insertUri,
                Cursor query,
                int idIndex,
                int absolutePathIndex,
                int mimeTypeIndex,
                int widthIndex,
                int heightIndex,
                int durationIndex,
                int sizeIndex,
                int bucketNameIndex,
                int nameIndex,
                int orientationIndex,
                MediaMetadataRetriever mediaMetadataRetriever,
                Context context,
                boolean supportGif){

            MediaInfoEntity mediaInfoEntity = null;

            final String path = OtherUtils.getStringValueFromCursor(query, absolutePathIndex);

            // The extension comes from the stored file path, and the GIF test is case-sensitive,
            // so a ".GIF" path is not filtered here.
            final String suffix = OtherUtils.getPreSufFix(path, ".")[1];
            if(!supportGif && "gif".equals(suffix)){
                return null;
            }

            final long id = OtherUtils.getLongValueFromCursor(query, idIndex);
            String mimeType = OtherUtils.getStringValueFromCursor(query, mimeTypeIndex);

            if(FormatUtil.isSupportedImageFormat(suffix)){
                if(mimeType == null || mimeType.endsWith("/*")){
                    mimeType = "image/" + suffix;
                }
            }else if(FormatUtil.isSupportedVideoFormat(suffix)){
                if(mimeType == null || mimeType.endsWith("/*")){
                    mimeType = "video/" + suffix;
                }
            }else {
                return null;
            }

            Uri realUri = null;
            if(insertUri == null){
                if(mimeType.startsWith("image")){
                    realUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,String.valueOf(id));
                }else if(mimeType.startsWith("video")){
                    realUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,String.valueOf(id));
                }else {
                    return null;
                }
            }else {
                realUri = insertUri;
            }

            mediaInfoEntity = new MediaInfoEntity();
            mediaInfoEntity.suffix = suffix;
            mediaInfoEntity.uri = realUri;
            mediaInfoEntity.name = OtherUtils.getStringValueFromCursor(query, nameIndex);
            mediaInfoEntity.absolutePath = path;
            mediaInfoEntity.mimeType = mimeType;
            mediaInfoEntity.bucketName = OtherUtils.getStringValueFromCursor(query, bucketNameIndex);
            mediaInfoEntity.width = OtherUtils.getIntValueFromCursor(query, widthIndex);
            mediaInfoEntity.height = OtherUtils.getIntValueFromCursor(query, heightIndex);
            mediaInfoEntity.duration = OtherUtils.getIntValueFromCursor(query, durationIndex);
            mediaInfoEntity.size = OtherUtils.getLongValueFromCursor(query, sizeIndex);
            mediaInfoEntity.orientation = OtherUtils.getIntValueFromCursor(query, orientationIndex);

            // GIF is tested before video, so a GIF is never classed as VIDEO.
            if(OtherUtils.isGif(mediaInfoEntity.mimeType)){
                mediaInfoEntity.mediaType = ConstLegacy.MediaType.GIF;
            }else if(OtherUtils.isVideo(mediaInfoEntity.mimeType)){
                mediaInfoEntity.mediaType = ConstLegacy.MediaType.VIDEO;
                // When the row reports no duration, the file itself is probed through the
                // retriever. The retriever's width, height and rotation then replace the values
                // read from the cursor.
                if(mediaInfoEntity.duration == 0){
                    try {
                        mediaMetadataRetriever.setDataSource(context, mediaInfoEntity.uri);
                        String sDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        String sWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String sHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String sRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                        UniSdkUtils.d(TAG, "new video sRotation: " + sRotation);

                        // Fields are assigned one at a time. If a later value fails to parse, for
                        // example a null rotation, the fields already parsed keep their new values
                        // and the rest keep the cursor values.
                        mediaInfoEntity.duration = Integer.parseInt(sDuration);
                        mediaInfoEntity.width = Integer.parseInt(sWidth);
                        mediaInfoEntity.height = Integer.parseInt(sHeight);
                        mediaInfoEntity.orientation = Integer.parseInt(sRotation);
                    }catch (Exception e){
                        if(UniSdkUtils.isDebug){
                            e.printStackTrace();
                        }
                        UniSdkUtils.e(TAG, "createMediaInfoEntity failed, uri: " + realUri + "  " + "path: " + path);
                    }

                    // A video whose duration is still 0 after probing is dropped.
                    if(mediaInfoEntity.duration == 0){
                        return null;
                    }
                }
            }else {
                mediaInfoEntity.mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
            }

            // Every type other than VIDEO is labelled "image", including GIF.
            mediaInfoEntity.mediaTypeString = mediaInfoEntity.mediaType == ConstLegacy.MediaType.VIDEO ? "video" : "image";

            return mediaInfoEntity;
        }
    }

    /**
     * Works out display sizes from the screen and from source dimensions, and reads the EXIF
     * rotation of images.
     */
    public static class ScreenRelative{

        private static final String TAG = "ScreenRelative";

        /**
         * These arrays are static, so a cached size is computed once per process until resetCache
         * runs. Volatile makes an array stored on one thread visible to the others. getShowSize
         * hands back the cached array itself, so callers must not change its contents.
         */
        public static volatile int sizeMicroCache[] = null;
        public static volatile int sizeHalfScrCache[] = null;
        public static volatile int sizeFullScrCache[] = null;

        public static volatile int sizeRealHalfScrCache[] = null;
        public static volatile int sizeRealFullScrCache[] = null;
        public static volatile int sizeDoubleFullScrCache[] = null;

        /**
         * Fits a source of oriW × oriH into maxW × maxH. If either source side is 0, it returns
         * the bounds unchanged. Example: with bounds 1080 × 1920 and a 4000 × 3000 source at
         * degree 0, the sides are swapped to 3000 × 4000. Then 0.75 < 1.78, so the result is
         * {1080, (int)(3000 × 1080 / 4000) = 810}.
         */
        public int[] getRealShowWH(int maxW, int maxH, int oriW, int oriH, int degree){
            if(oriW == 0 || oriH == 0){
                return new int[]{maxW, maxH};
            }
            int tmpW = 0; int tmpH = 0;
            // Swap the source width and height depending on the rotation
            if (degree % 180 == 0){
                tmpW = oriW; oriW = oriH; oriH = tmpW;
            }

            if (oriW / (float) oriH < maxH / (float) maxW) {
                tmpW = maxW;
                tmpH = (int) (oriW * maxW / (float) oriH);
            } else {
                tmpW = (int) (oriH * maxH / (float) oriW);
                tmpH = maxH;
            }
            return new int[]{tmpW, tmpH};
        }

        /**
         * The returned pair is {tmpH, tmpW}. Example: bounds 1080 × 1920 with a 1000 × 2000
         * source. The source counts as portrait, so tmpW = 1920 and tmpH = 1080. Since 2.0 is not
         * below 1.78, tmpH = (int)(1000 × 1920 / 2000) = 960, and the result is {960, 1920}.
         */
        public int[] getRealAdaptableShowWH(int maxW, int maxH, int oriW, int oriH){
            boolean adaptable = oriW <= oriH;
            int tmpW = 0; int tmpH = 0;

            if(oriW == 0 || oriH == 0){
                return new int[]{maxW, maxH};
            }

            if(adaptable){//Swap the bounds when the source is portrait, that is, width not larger than height
                tmpW = maxH;
                tmpH = maxW;
            }else {
                tmpW = maxW;
                tmpH = maxH;
            }

            // Only one side is shrunk, so the source aspect ratio is kept inside the chosen
            // bounds.
            if (oriH / (float) oriW < tmpW / (float) tmpH) {
                tmpW = (int) (oriH * tmpH / (float) oriW);
            } else {
                tmpH = (int) (oriW * tmpW / (float) oriH);
            }

            return new int[]{tmpH, tmpW};
        }

        /**
         * Reads the EXIF orientation through the content URI. It returns 90, 180 or 270 for the
         * plain rotation values, and 0 for every other value, for GIFs, for a null context or URI,
         * and when an IOException occurs. Because the conditions short-circuit, path is
         * dereferenced only after context and uri are non-null, and it must not be null at that
         * point.
         */
        public int getOrientation(Context context, Uri uri, String path){
            int degree = 0;
            if(context == null || uri == null || path.endsWith(".gif")){
                return degree;
            }

            InputStream inputStream = null;
            try {
               inputStream = context.getContentResolver().openInputStream(uri);
                ExifInterface srcExif = new ExifInterface(inputStream);

                int orientation = srcExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                UniSdkUtils.d(TAG, "getOrientation orientation: " + orientation);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            } catch (IOException e) {
                UniSdkUtils.e(TAG, "getOrientation e: " + e.getMessage());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    UniSdkUtils.e(TAG, "getOrientation exception: " + e.getMessage());
                }
            }

            UniSdkUtils.d(TAG, "getOrientation degree: " + degree);

            return degree;
        }

        /**
         * Reads the rotation angle from the EXIF data of the file.
         * @param path the source file full path
         */
        public int getOrientation(String path){
            int degree = 0;

            // The GIF test is case-sensitive, so a ".GIF" path still goes to ExifInterface.
            if(path.endsWith(".gif")){
                return degree;
            }
            try {
                ExifInterface srcExif = new ExifInterface(path);

                int orientation = srcExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            } catch (IOException e) {
                UniSdkUtils.e(TAG, "getOrientation e: " + e.getMessage());
            }

            UniSdkUtils.d(TAG, "getOrientation degree: " + degree);

            return degree;
        }

        /**
         * Clears every cache, so the next MICRO and HALF_SCREEN lookups recompute from the current
         * display.
         */
        public static void resetCache(){
            sizeMicroCache = null;
            sizeHalfScrCache = null;
            sizeFullScrCache = null;

            sizeRealHalfScrCache = null;
            sizeRealFullScrCache = null;
            sizeDoubleFullScrCache = null;
        }

        /**
         * Scales the real screen size so that its short side matches the given quality level.
         */
        public int[] getShowSize(Context context, int qualityType) {

            // REAL_FULL_SCREEN builds a new array on every call, so the swap below does not change
            // any cache. After the swap, element 0 is the short side.
            int[] showSize = getShowSize(context, ImageLoader.SizeType.REAL_FULL_SCREEN);

            if (showSize[0] > showSize[1]) {
                int temp = showSize[0];
                showSize[0] = showSize[1];
                showSize[1] = temp;
            }

            int realHeight = 0;

            // Example: a real size of 1080 × 2400 with quality 2 gives {720, 720 × 2400 / 1080 =
            // 1600}. The default level gives {480, 1066}, where integer division truncates
            // 1066.67. Levels 3, 4 and 5 set the short side to 1080, 1440 and 2160.
            switch (qualityType) {
                case 2:
                    realHeight = 720 * showSize[1] / showSize[0];
                    showSize[0] = 720;
                    showSize[1] = realHeight;
                    break;
                case 3:
                    realHeight = 1080 * showSize[1] / showSize[0];
                    showSize[0] = 1080;
                    showSize[1] = realHeight;
                    break;
                case 4:
                    realHeight = 1440 * showSize[1] / showSize[0];
                    showSize[0] = 1440;
                    showSize[1] = realHeight;
                    break;
                case 5:
                    realHeight = 2160 * showSize[1] / showSize[0];
                    showSize[0] = 2160;
                    showSize[1] = realHeight;
                    break;
                default:
                    realHeight = 480 * showSize[1] / showSize[0];
                    showSize[0] = 480;
                    showSize[1] = realHeight;
                    break;
            }
            return showSize;
        }

        /**
         * A null context, or any exception such as the Activity cast failing below API R, gives
         * {100, 100}. Only MICRO and HALF_SCREEN are cached. The other types allocate a new array
         * each call, so callers may change those.
         */
        public int[] getShowSize(Context context, ImageLoader.SizeType sizeType) {
            if (context == null) {
                return new int[]{100, 100};
            }
            int[] showSize = {100, 100};
            DisplayMetrics dm;
            try {
                switch (sizeType) {
                    case MICRO:
                        if (sizeMicroCache == null) {
                            int microSize = ScreenAdaptation.getMicroSize(context.getResources());
                            sizeMicroCache = new int[]{microSize, microSize};
                        }
                        return sizeMicroCache;
                    case HALF_SCREEN:
                        if (sizeHalfScrCache == null) {
                            dm = context.getResources().getDisplayMetrics();
                            // HALF_SCREEN is a square of half the short side. For example, 1080 ×
                            // 2400 gives {540, 540}.
                            int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
                            sizeHalfScrCache = new int[]{shortSide / 2, shortSide / 2};
                        }
                        return sizeHalfScrCache;
                    case FULL_SCREEN:
                        // FULL_SCREEN uses DisplayMetrics, the area the app can draw in. The REAL_
                        // cases use Display.getRealSize, the full physical display.
                        dm = context.getResources().getDisplayMetrics();
                        showSize[0] = dm.widthPixels;
                        showSize[1] = dm.heightPixels;
                        return showSize;
                    case REAL_HALF_SCREEN:
                        Display display = null;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                            display = context.getDisplay();
                        }else {
                            display = ((Activity)context).getWindowManager().getDefaultDisplay();
                        }
                        Point point = new Point();
                        display.getRealSize(point);
                        showSize[0] = point.x / 2;
                        showSize[1] = point.y / 2;
                        return showSize;
                    case REAL_FULL_SCREEN:
                        display = null;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                            display = context.getDisplay();
                        }else {
                            display = ((Activity)context).getWindowManager().getDefaultDisplay();
                        }
                        Point point1 = new Point();
                        display.getRealSize(point1);
                        showSize[0] = point1.x;
                        showSize[1] = point1.y;
                        return showSize;
                    case REAL_DOUBLE_SCREEN:
                        display = null;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                            display = context.getDisplay();
                        }else {
                            display = ((Activity)context).getWindowManager().getDefaultDisplay();
                        }
                        Point point2 = new Point();
                        display.getRealSize(point2);
                        showSize[0] = point2.x * 2;
                        showSize[1] = point2.y * 2;
                        return showSize;
                }
            }catch (Exception e){
                if(UniSdkUtils.isDebug){
                    e.printStackTrace();
                }
                UniSdkUtils.e(TAG, "getShowSize -> e: " + e.getMessage());
                return new int[]{100, 100};
            }

            // Reached only for a SizeType that none of the cases above handles.
            return showSize;
        }
    }

    /**
     * Copies EXIF tags from a source image to a resized or re-encoded copy. The first three
     * overloads differ only in how they open the two ExifInterface objects, and all of them pass
     * the work to the fourth.
     */
    public static class ExifRelative{
        private static final String TAG = "ExifRelative";

        // ImageWidth / PixelXDimension	Image width
        // ImageLength / PixelYDimension	Image height
        public void saveExif(Context context, Uri srcUri, File newFile, int w, int h, boolean eraseOrientation) {
            // The source is read from a content stream, which is enough for reading. The
            // destination is opened by file path, so its attributes can be saved. The method
            // returns without action unless newFile exists, and errors are logged.
            UniSdkUtils.i(TAG, "saveExif t1");

            if (context == null || srcUri == null || newFile == null || !newFile.exists()) {
                return;
            }

            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(srcUri);
                ExifInterface srcExif = new ExifInterface(is);
                ExifInterface newExif = new ExifInterface(newFile.getAbsolutePath());
                saveExif(srcExif, newExif, w, h, eraseOrientation);

            } catch (Exception e) {
                UniSdkUtils.e(TAG, "saveExif e: " + e.getMessage());
            }finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    UniSdkUtils.e(TAG, "saveExif exception: " + e.getMessage());
                }
            }
        }

        public void saveExif(Context context, File srcFile, Uri newUri, int w, int h, boolean eraseOrientation) {
            UniSdkUtils.i(TAG, "saveExif t2");

            // The source is opened by file path, and the target URI as a read-write descriptor. It
            // returns without action on null arguments or a missing source file.
            if (context == null || srcFile == null || newUri == null || !srcFile.exists()) {
                return;
            }

            ParcelFileDescriptor pfd = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                ExifInterface srcExif = new ExifInterface(srcFile.getAbsolutePath());
                // An ExifInterface read from a stream cannot save, so the target is opened for
                // reading and writing.
                pfd = contentResolver.openFileDescriptor(newUri, "rw");

                ExifInterface newExif = new ExifInterface(pfd.getFileDescriptor());
                saveExif(srcExif, newExif, w, h, eraseOrientation);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "saveExif e: " + e.getMessage());
            }finally {
                try {
                    if (pfd != null) {
                        pfd.close();
                    }
                } catch (IOException e) {
                    UniSdkUtils.e(TAG, "saveExif exception: " + e.getMessage());
                }
            }
        }

        public void saveExif(String srcPath, String newPath, int w, int h, boolean eraseOrientation) {
            // Both images are opened by path with no existence checks beforehand. Any failure,
            // including a missing file, is only logged.
            UniSdkUtils.i(TAG, "saveExif t3");

            try {
                ExifInterface srcExif = new ExifInterface(srcPath);
                ExifInterface newExif = new ExifInterface(newPath);

                saveExif(srcExif, newExif, w, h, eraseOrientation);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "saveExif e: " + e.getMessage());
            }

        }

        /**
         * Uses reflection to copy every tag that ExifInterface names through a public TAG_
         * constant and that the source has. Tags the source lacks keep the destination's value.
         * Width and length tags are replaced by w and h, unless the source value is "0", in which
         * case they are not written. For example, a source ImageWidth of 4000 with w = 1080 writes
         * "1080".
         */
        public void saveExif(ExifInterface srcExif, ExifInterface newExif, int w, int h, boolean eraseOrientation) {

            UniSdkUtils.i(TAG, "saveExif t3");

            if (srcExif == null || newExif == null) {
                return;
            }

            try {
                String widthS = Integer.toString(w);
                String heightS = Integer.toString(h);
                for (Field field : ExifInterface.class.getFields()) {
                    String fieldName = field.getName();
                    if (TextUtils.isEmpty(fieldName) || !fieldName.startsWith("TAG")) {
                        continue;
                    }
                    // When eraseOrientation is set, the source orientation is not copied, and the
                    // destination keeps whatever orientation it already has.
                    if (eraseOrientation && "TAG_ORIENTATION".equals(fieldName)) {
                        continue;
                    }
                    // These are static fields, so Field.get ignores the object argument and
                    // returns the tag name string.
                    Object object = field.get(ExifInterface.class);
                    if (object != null) {
                        String attribute = object.toString();
                        String value = srcExif.getAttribute(attribute);
                        if (value != null) {
                            if (attribute.equals(ExifInterface.TAG_IMAGE_WIDTH) || attribute.equals(ExifInterface.TAG_PIXEL_X_DIMENSION)) {
                                if (!value.equals("0")) {
                                    newExif.setAttribute(attribute, widthS);
                                }
                            } else if (attribute.equals(ExifInterface.TAG_IMAGE_LENGTH) || attribute.equals(ExifInterface.TAG_PIXEL_Y_DIMENSION)) {
                                if (!value.equals("0")) {
                                    newExif.setAttribute(attribute, heightS);
                                }
                            } else {
                                newExif.setAttribute(attribute, value);
                            }
                        }
                    }
                }
                // The destination file is rewritten only here, after all attributes are set. Any
                // failure is logged and not thrown.
                newExif.saveAttributes();
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "saveExif e: " + e.getMessage());
            }
        }
    }

    /**
     * Null-tolerant column readers. A negative index, as getColumnIndex returns for a missing
     * column, gives null or 0 instead of an exception. The cursor must already be positioned on a
     * row.
     */
    public static class CursorRelative{

        public String getStringValueFromCursor(Cursor cursor, int columnIndex) {
            if (columnIndex < 0) {
                return null;
            }
            return cursor.getString(columnIndex);
        }


        public int getIntValueFromCursor(Cursor cursor, int columnIndex) {
            if (columnIndex < 0) {
                return 0;
            }
            return cursor.getInt(columnIndex);
        }

        public long getLongValueFromCursor(Cursor cursor, int columnIndex) {
            if (columnIndex < 0) {
                return 0;
            }
            return cursor.getLong(columnIndex);
        }
    }

}
