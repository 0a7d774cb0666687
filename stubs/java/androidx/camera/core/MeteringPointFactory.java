// Stand-in for CameraX's MeteringPointFactory (CameraX is not served here): points of the viewfinder.
package androidx.camera.core;

public class MeteringPointFactory {
    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
