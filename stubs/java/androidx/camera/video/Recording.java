// Stand-in for CameraX's Recording (CameraX is not served here): the stand-in device writes one
// stream chunk a second into the file, with a Status event each, and Finalize when stopped.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public class Recording {
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private final FileOutputStream out;
    private final Thread writer;
    private volatile boolean stopped;
    private boolean finalized;
    private final int error;

    Recording(PendingRecording pending, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.executor = executor;
        this.listener = listener;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(pending.file);
        } catch (IOException e) {
            stopped = true;
        }
        out = stream;
        error = pending.recorder.boundLens < 0 || out == null ? VideoRecordEvent.Finalize.ERROR_RECORDER_ERROR
                : VideoRecordEvent.Finalize.ERROR_NONE;
        Quality quality = pending.recorder.qualitySelector.quality;
        int chunk = quality.width * quality.height / 8;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
        writer = new Thread(() -> {
            while (!stopped) {
                try {
                    Thread.sleep(1000);
                    if (!stopped) {
                        out.write(new byte[chunk]);
                        executor.execute(() -> listener.accept(new VideoRecordEvent.Status()));
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }, "stand-in camera recorder");
        if (out != null) {
            writer.start();
        }
    }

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
