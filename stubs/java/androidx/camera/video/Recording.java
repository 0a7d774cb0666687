// Stand-in for CameraX's Recording (CameraX is not served here): the stand-in device writes an MP4
// into the file, its stream a chunk a second in mdat with a Status event each, and when stopped
// the moov with the recorded duration and the quality's size, then Finalize.
package androidx.camera.video;

import androidx.core.util.Consumer;

import com.android.providers.media.MediaProvider;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Recording {
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private final RandomAccessFile out;
    private final Thread writer;
    private final Quality quality;
    private final long started = System.currentTimeMillis();
    private volatile boolean stopped;
    private boolean finalized;
    private final int error;

    Recording(PendingRecording pending, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.executor = executor;
        this.listener = listener;
        quality = pending.recorder.qualitySelector.quality;
        RandomAccessFile stream = null;
        try {
            stream = new RandomAccessFile(pending.file, "rw");
            stream.setLength(0);
            stream.write(Arrays.copyOf(MediaProvider.mp4(0, 0, 0), 16)); // ftyp
            stream.write(new byte[]{0, 0, 0, 8, 'm', 'd', 'a', 't'});
        } catch (IOException e) {
            stopped = true;
        }
        out = stream;
        error = pending.recorder.boundLens < 0 || out == null ? VideoRecordEvent.Finalize.ERROR_RECORDER_ERROR
                : VideoRecordEvent.Finalize.ERROR_NONE;
        // Each second writes width*height/8 zero bytes, not encoded frames as CameraX does; FHD
        // gives 1920*1080/8 = 259200 bytes.
        int chunk = quality.width * quality.height / 8;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
        writer = new Thread(() -> {
            while (!stopped) {
                try {
                    TimeUnit.SECONDS.sleep(1); // a second of the wall clock (Robolectric would move its own clock on Thread.sleep)
                    synchronized (this) {
                        if (!stopped) {
                            out.write(new byte[chunk]);
                        }
                    }
                    executor.execute(() -> listener.accept(new VideoRecordEvent.Status()));
                } catch (Exception e) {
                    return;
                }
            }
        }, "stand-in camera recorder");
        if (out != null) {
            writer.start();
        }
    }

    /**
     * The file is complete when this returns, unlike CameraX, where it is complete only at the
     * Finalize event.
     */
    public synchronized void stop() {
        if (finalized) {
            return;
        }
        finalized = true;
        stopped = true;
        if (writer != null) {
            writer.interrupt();
        }
        try {
            if (out != null) {
                out.seek(16);
                out.writeInt((int) out.length() - 16);
                out.seek(out.length());
                byte[] mp4 = MediaProvider.mp4((int) (System.currentTimeMillis() - started), quality.width, quality.height);
                out.write(mp4, 16, mp4.length - 16); // moov
                out.close();
            }
        } catch (IOException ignored) {
        }
        executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(error)));
    }

    public void close() {
        stop();
    }
}
