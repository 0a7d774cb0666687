// Stand-in for CameraX's MeteringPoint (CameraX is not served here): a point of the viewfinder.
package androidx.camera.core;

public class MeteringPoint {
    public final float x;
    public final float y;

    public MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
