// Stand-in for the device's media decoder behind MediaMetadataRetriever (Robolectric has none): it
// reads a video's duration and size from its MP4 boxes, as the media store stand-in does, and gives
// frames of that size in the plain colour the stand-in cameras record.
package com.netease.xyh5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.providers.media.MediaProvider;

import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class MediaDecoderShadow {
    /** {duration ms, width, height}, or null while no video is read. */
    private long[] video;

    @Implementation
    protected void setDataSource(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            video = MediaProvider.readMp4(in, in.getChannel().size());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        check();
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            video = MediaProvider.readMp4(in, fd.getStatSize());
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException(e);
        }
        check();
    }

    private void check() {
        if (video == null) {
            throw new IllegalArgumentException("not a video the decoder reads");
        }
    }

    @Implementation
    protected String extractMetadata(int key) {
        // Rotation is always 0 here, whereas the platform reads it from the file.
        return video == null ? null : key == MediaMetadataRetriever.METADATA_KEY_DURATION ? String.valueOf(video[0])
                : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? String.valueOf(video[1])
                : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? String.valueOf(video[2])
                : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION ? "0" : null;
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height, MediaMetadataRetriever.BitmapParams params) {
        if (video == null) {
            return null;
        }
        // Unlike the platform, which decodes a frame near timeUs, this ignores timeUs and option
        // and draws a plain dark grey frame, shrunk to fit but never enlarged.
        float scale = Math.min(1f, Math.min(width / (float) video[1], height / (float) video[2]));
        Bitmap frame = Bitmap.createBitmap(Math.round(video[1] * scale), Math.round(video[2] * scale), params.getPreferredConfig());
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }

    @Implementation
    protected void release() {
        video = null;
    }

    @Implementation
    protected void close() {
        video = null;
    }
}
