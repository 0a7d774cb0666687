/*
 * Reads a video's metadata and writes a JPEG cover frame into the external cache for a listener.
 * doInBackground stores width, height, rotation and duration on the passed entity. It then takes a
 * frame sized by getRealShowWH, using the API available on the running version, and sets cover to
 * the written file's path. onSuccess keeps the returned entity, and onDone releases the retriever
 * and passes the listener either that result or the original entity.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class VideoCoverTask extends PriorityTask<MediaInfoEntity> {
	private static final String TAG = "VideoCoverTask";
	/**
	 * Kept as a field so onDone can release it when doInBackground stops early.
	 */
	MediaMetadataRetriever retriever;
	private MediaInfoEntity entity;
	private WeakReference<Context> contextRef;
	private final int[] showSize;
	private final WeakReference<IAppendVideoCoverListener> listenerRef;
	private MediaInfoEntity outputEntity;
	private String coverName;


	public VideoCoverTask(Context context, MediaInfoEntity entity, int[] showSize,
						  IAppendVideoCoverListener listener, String name) {
		this.contextRef = new WeakReference<>(context);
		this.entity = entity;
		this.showSize = showSize;
		this.listenerRef = new WeakReference<>(listener);
		this.coverName = name;
	}

	@Override
	public MediaInfoEntity doInBackground() throws Throwable {
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(contextRef.get(), entity.uri);
		String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// extractMetadata returns null for a missing key, and parseInt then throws, ending the
		// task with an exception.
		entity.width = Integer.parseInt(width);
		entity.height = Integer.parseInt(height);
		entity.orientation = Integer.parseInt(rotation);
		entity.duration = Integer.parseInt(duration);

		Bitmap bitmap = null;

		ThreadUtils.ScreenRelative relative = new ThreadUtils.ScreenRelative();
		int[] realShowWH = relative.getRealShowWH(showSize[0], showSize[1], entity.width, entity.height, entity.orientation);

		int realShowW = realShowWH[0];
		int realShowH = realShowWH[1];

		// API 30 and above can request ARGB_8888 and API 27 and above can scale inside the
		// retriever. Older versions fetch a full frame and scale it with the helper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			MediaMetadataRetriever.BitmapParams params = new MediaMetadataRetriever.BitmapParams();
			params.setPreferredConfig(Bitmap.Config.ARGB_8888);
			// A negative time with OPTION_CLOSEST_SYNC lets the retriever pick a representative
			// frame.
			bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, realShowW, realShowH, params);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, realShowW, realShowH);
		} else {
			bitmap = retriever.getFrameAtTime();
			bitmap = new ThreadUtils.BitmapRelative().createScaleBitmap(bitmap, realShowW, realShowH);
		}
		retriever.release();
		if (bitmap != null) {
			String coverPath = null;
			File externalCacheDir = contextRef.get().getExternalCacheDir();
			// The file name comes from the caller and sits directly in the cache directory, so an
			// existing file of that name is overwritten.
			File coverFile = new File(externalCacheDir, coverName);
			try (FileOutputStream out = new FileOutputStream(coverFile)) {
				// coverPath is set only when the JPEG was written.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
					coverPath = coverFile.getAbsolutePath();
				}
			} catch (Exception e) {

			}

			UniSdkUtils.d(TAG, "coverPath=" + coverPath);
			if (coverPath == null) {
				return null;
			}
			entity.cover = coverPath;
		} else {
			return null;
		}
		// The same object passed in, now updated, so the caller's entity already carries the
		// metadata.
		return entity;
	}

	@Override
	public void onSuccess(MediaInfoEntity data) {
		outputEntity = data;
	}

	@Override
	public void onFailure(Throwable throwable) {
	}

	@Override
	public void onCancel() {

	}

	@Override
	protected void onDone() {
		super.onDone();
		// A second release covers an exception before the one in doInBackground, and any error
		// from it is ignored.
		if (retriever != null) {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}
		// Without a cover the original entity is passed on
		if (outputEntity == null) {
			outputEntity = entity;
		}
		if (listenerRef.get() != null) {
			listenerRef.get().onAppendCover(outputEntity);
		}

	}


	public interface IAppendVideoCoverListener {
		void onAppendCover(MediaInfoEntity entry);
	}

}
