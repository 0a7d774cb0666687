// Stand-in for CameraX's PendingRecording (CameraX is not served here).
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.io.File;
import java.util.concurrent.Executor;

public class PendingRecording {
    final Recorder recorder;
    final File file;

    PendingRecording(Recorder recorder, File file) {
        this.recorder = recorder;
        this.file = file;
    }

    /**
     * Audio enabling is not stored here, unlike CameraX.
     */
    public PendingRecording withAudioEnabled() {
        return this;
    }

    public Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
        return new Recording(this, executor, listener);
    }
}
