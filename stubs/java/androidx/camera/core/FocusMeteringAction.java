// Stand-in for CameraX's FocusMeteringAction (CameraX is not served here).
package androidx.camera.core;

public class FocusMeteringAction {
    public static class Builder {
        public Builder(MeteringPoint point) {
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
