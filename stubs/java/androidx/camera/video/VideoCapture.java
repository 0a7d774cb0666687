// Stand-in for CameraX's VideoCapture (CameraX is not served here).
package androidx.camera.video;

import androidx.camera.core.UseCase;

public class VideoCapture<T> extends UseCase {
    private final T output;

    VideoCapture(T output) {
        this.output = output;
    }

    public static <T> VideoCapture<T> withOutput(T output) {
        return new VideoCapture<>(output);
    }

    public T getOutput() {
        return output;
    }
}
