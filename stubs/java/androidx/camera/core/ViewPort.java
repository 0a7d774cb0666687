// Stand-in for CameraX's ViewPort (CameraX is not served here).
package androidx.camera.core;

import android.util.Rational;

public class ViewPort {
    public final Rational aspectRatio;
    public final int rotation;

    ViewPort(Rational aspectRatio, int rotation) {
        this.aspectRatio = aspectRatio;
        this.rotation = rotation;
    }

    public static class Builder {
        private final Rational aspectRatio;
        private final int rotation;

        public Builder(Rational aspectRatio, int rotation) {
            this.aspectRatio = aspectRatio;
            this.rotation = rotation;
        }

        public ViewPort build() {
            return new ViewPort(aspectRatio, rotation);
        }
    }
}
