// Stand-in for CameraX's FocusMeteringAction (CameraX is not served here).
package androidx.camera.core;

public class FocusMeteringAction {
    public final MeteringPoint point;

    FocusMeteringAction(MeteringPoint point) {
        this.point = point;
    }

    public static class Builder {
        private final MeteringPoint point;

        public Builder(MeteringPoint point) {
            this.point = point;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point);
        }
    }
}
