// Stand-in for CameraX's ImageCaptureException (CameraX is not served here).
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
