/*
 * Queries the MediaStore files table for images, videos or both, and groups the rows into album
 * buckets on a background PriorityTask. getSelection and getSelectionArgs build a matching WHERE
 * clause and argument array for the media type. loadMedia runs the query newest first, turns each
 * row into a MediaInfoEntity through ThreadUtils.MediaRelative, flags videos over the duration or
 * size limits, and hands the bucket list to a LoadListener. The list starts with a recent bucket
 * holding every entity, followed by one bucket per album name in first-seen order.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {

    private final String TAG = "MediaLoader";

    public static final Uri EXTERNAL_URI = MediaStore.Files.getContentUri("external");

    /**
     * loadMedia reads columns by their position in this array (0 to 8 and 11), so reordering it
     * means updating those indexes too.
     */
    public static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE,
            "bucket_display_name",
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.ORIENTATION
    };

    /**
     * Rows come newest-modified first, which also sets album order, since each album is placed
     * where its first row appears.
     */
    private static final String ORDER = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    /**
     * Held weakly so a long query does not keep the context alive; if it has been collected when
     * the task runs, no query is made and only the empty recent bucket comes back.
     */
    private final WeakReference<Context> referenceContext;

    public MediaLoader(Context context) {
        this.referenceContext = new WeakReference<>(context);
    }

    /**
     * 查询所有的媒体（包含图片和视频）的查询条件
     */
    public String getAllSelection() {
        // Has two placeholders, one per media type, so it must be paired with the two-element
        // getAllSelectionArgs; the size condition leaves out zero-byte entries.
        return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? or "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?)"
                + " AND " + MediaStore.MediaColumns.SIZE + " > 0";
    }

    public String[] getOnlyImageSelectionArgs() {
        return new String[] { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) };
    }

    public String[] getOnlyVideoSelectionArgs() {
        return new String[] { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) };
    }

    /**
     * 查询所有的媒体（包含图片、视频）参数个数为2，对应于 getAllSelection 方法
     */
    public String[] getAllSelectionArgs() {
        return new String[] { String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
    }

    /**
     * 根据类型，查询只包含图片或者视频的查询条件，其他类型查询所有媒体
     */
    public String getSelection(ConstLegacy.MediaType mediaType) {
        // Example: VIDEO gives the one-placeholder clause from getSingleSelection, and
        // getSelectionArgs supplies just the video type. GIF or any other type falls back to the
        // two-placeholder clause for images and videos together.
        if (mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE || mediaType == ConstLegacy.MediaType.VIDEO) {
            return getSingleSelection();
        } else {
            return getAllSelection();
        }
    }

    /**
     *
     * @param mediaType
     * @return 根据类型，返回除 查询条件  中 需要填充的字段 的对应数值
     */
    public String[] getSelectionArgs(ConstLegacy.MediaType mediaType) {
        if (mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE) {
            return getOnlyImageSelectionArgs();
        } else if (mediaType == ConstLegacy.MediaType.VIDEO) {
            return getOnlyVideoSelectionArgs();
        } else {
            return getAllSelectionArgs();
        }
    }

    public void loadMedia(ConstLegacy.MediaType mediaType, String recentPro, boolean supportGif, long videoMaxSelectDuration, long videoMaxSelectSize, LoadListener loadListener) {
        // Video queries always pass true as the GIF flag to createMediaInfoEntity, whatever
        // supportGif says.
        boolean finalSupportGif = supportGif || mediaType == ConstLegacy.MediaType.VIDEO;
        TaskExecutor.execute(new PriorityTask<List<MediaBucketEntity>>() {
            @Override
            public List<MediaBucketEntity> doInBackground() throws Throwable {
                String selection = getSelection(mediaType);
                String[] selectionArgs = getSelectionArgs(mediaType);
                Map<String, MediaBucketEntity> bucketMap = new LinkedHashMap<>();
                MediaBucketEntity recentBucketInfo = new MediaBucketEntity();
                recentBucketInfo.bucketName = recentPro;
                // The bucket is named recentPro, and its tag adds the creation time in
                // milliseconds, so two loads give different tags.
                recentBucketInfo.tag = recentBucketInfo.bucketName + "_" + System.currentTimeMillis();
                long startTime = System.currentTimeMillis();
                if (referenceContext.get() != null) {
                    Cursor cursor = HookManager.queryContentResolver(referenceContext.get().getContentResolver(), EXTERNAL_URI, PROJECTION, selection, selectionArgs, ORDER);
                    // An empty result fails moveToFirst and goes to the close branch; a null
                    // cursor is skipped, and the result then holds only the recent bucket.
                    if (cursor != null && cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex(PROJECTION[0]);
                        int dataColumn = cursor.getColumnIndex(PROJECTION[1]);
                        int mimeTypeColumn = cursor.getColumnIndex(PROJECTION[2]);
                        int widthColumn = cursor.getColumnIndex(PROJECTION[3]);
                        int heightColumn = cursor.getColumnIndex(PROJECTION[4]);
                        int durationColumn = cursor.getColumnIndex(PROJECTION[5]);
                        int sizeColumn = cursor.getColumnIndex(PROJECTION[6]);
                        int bucketColumn = cursor.getColumnIndex(PROJECTION[7]);
                        int displayNameColumn = cursor.getColumnIndex(PROJECTION[8]);
                        int orientationColumn = cursor.getColumnIndex(PROJECTION[11]);
                        // One retriever is shared by every row and released after the loop.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        do {
                            MediaInfoEntity entity = ThreadUtils.MediaRelative.createMediaInfoEntity(null, cursor, idColumn, dataColumn, mimeTypeColumn,
                                    widthColumn, heightColumn, durationColumn, sizeColumn, bucketColumn, displayNameColumn, orientationColumn, retriever, referenceContext.get(), finalSupportGif);
                            // Rows for which createMediaInfoEntity returns null are left out of
                            // every bucket.
                            if (entity != null) {
                                if (entity.mediaType == ConstLegacy.MediaType.VIDEO) { // 判断视频的大小与时长
                                    // A duration limit of 0 flags every video longer than 0, while
                                    // a size limit of 0 or less turns the size check off. Example:
                                    // with a limit of 15000 and a duration of 20000, overDuration
                                    // is set. Flagged videos still stay in the lists.
                                    if (entity.duration > videoMaxSelectDuration) {
                                        entity.overDuration = true;
                                    }
                                    if (videoMaxSelectSize > 0 && entity.size > videoMaxSelectSize) {
                                        entity.overSize = true;
                                    }
                                }
                                // 将 entity 添加到每个相册名称对应的媒体实体列表中
                                MediaBucketEntity mediaBucketEntity = bucketMap.get(entity.bucketName);
                                // Albums are keyed by name, so two folders sharing a display name
                                // are merged. The same entity object goes into its album and into
                                // the recent bucket.
                                if (mediaBucketEntity != null) {
                                    mediaBucketEntity.mediaList.add(entity);
                                } else {
                                    mediaBucketEntity = new MediaBucketEntity();
                                    mediaBucketEntity.bucketName = entity.bucketName;
                                    mediaBucketEntity.tag = entity.bucketName + "_" + System.currentTimeMillis();
                                    mediaBucketEntity.mediaList.add(entity);
                                    bucketMap.put(entity.bucketName, mediaBucketEntity);
                                }
                                // 将 entity 添加到"最近"实体中的媒体列表，用户展示所有的媒体
                                recentBucketInfo.mediaList.add(entity);
                            }

                        } while (cursor.moveToNext());
                        retriever.release();
                        cursor.close();
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
                // The result has the recent bucket first, then albums in LinkedHashMap insertion
                // order.
                List<MediaBucketEntity> result = new ArrayList<>(bucketMap.size());
                result.add(recentBucketInfo);
                for (String bucketName : bucketMap.keySet()) {
                    MediaBucketEntity mediaBucketEntity = bucketMap.get(bucketName);
                    result.add(mediaBucketEntity);
                }
                UniSdkUtils.d(TAG, "local media count: " + recentBucketInfo.mediaList.size());
                UniSdkUtils.d(TAG, "the time consumption: " + (System.currentTimeMillis() - startTime));
                return result;
            }

            @Override
            public void onSuccess(List<MediaBucketEntity> result) {
                if (loadListener != null) {
                    loadListener.loadComplete(result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the listener gets null.
                UniSdkUtils.e(TAG, " onFailure " + t.getMessage());
                if (loadListener != null) {
                    loadListener.loadComplete(null);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    public String getSingleSelection() {
        // Has one placeholder for the type taken from getOnlyImageSelectionArgs or
        // getOnlyVideoSelectionArgs, plus the same non-empty size filter as getAllSelection.
        return MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?" + " AND " + MediaStore.MediaColumns.SIZE + " > 0";
    }
    /**
     * Receives the bucket list on success and null on failure; on success the list holds at least
     * the recent bucket.
     */
    public interface LoadListener {
        void loadComplete(List<MediaBucketEntity> mediaBucketEntityList);
    }

}
