// Stand-in for CameraX's Recorder (CameraX is not served here): records from the stand-in device.
package androidx.camera.video;

import android.content.Context;

public class Recorder {
    public final QualitySelector qualitySelector;
    /** The lens the recorder's VideoCapture is bound to, or -1 while unbound. */
    public volatile int boundLens = -1;

    Recorder(QualitySelector qualitySelector) {
        this.qualitySelector = qualitySelector;
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions options) {
        return new PendingRecording(this, options.file);
    }

    public static class Builder {
        private QualitySelector qualitySelector = QualitySelector.from(Quality.FHD);

        public Builder setQualitySelector(QualitySelector qualitySelector) {
            this.qualitySelector = qualitySelector;
            return this;
        }

        /**
         * This stub ignores the ratio; CameraX records in it.
         */
        public Builder setAspectRatio(int aspectRatio) {
            return this;
        }

        public Recorder build() {
            return new Recorder(qualitySelector);
        }
    }
}
