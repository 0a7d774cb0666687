// Stand-in for CameraX's MeteringPoint (CameraX is not served here): a point of the viewfinder.
package androidx.camera.core;

public class MeteringPoint {
}
