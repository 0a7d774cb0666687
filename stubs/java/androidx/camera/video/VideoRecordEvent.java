// Stand-in for CameraX's VideoRecordEvent (CameraX is not served here).
package androidx.camera.video;

public class VideoRecordEvent {
    public static class Start extends VideoRecordEvent {
    }

    /**
     * Status carries no recording statistics in this stub, unlike CameraX, where every
     * VideoRecordEvent gives getRecordingStats.
     */
    public static class Status extends VideoRecordEvent {
    }

    public static class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_RECORDER_ERROR = 5;
        private final int error;

        Finalize(int error) {
            this.error = error;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        public int getError() {
            return error;
        }
    }
}
