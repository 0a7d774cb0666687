// Stand-in for CameraX's CameraControl (CameraX is not served here): torch, zoom and focus of the
// stand-in device.
package androidx.camera.core;

public interface CameraControl {
    void enableTorch(boolean torch);

    void setZoomRatio(float ratio);

    void startFocusAndMetering(FocusMeteringAction action);
}
