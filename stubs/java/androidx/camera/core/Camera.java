// Stand-in for CameraX's Camera (CameraX is not served here): a bound camera of the stand-in device.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
