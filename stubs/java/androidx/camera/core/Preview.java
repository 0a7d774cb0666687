// Stand-in for CameraX's Preview (CameraX is not served here): hands the device's frames to the
// viewfinder's surface provider.
package androidx.camera.core;

public class Preview extends UseCase {
    public interface SurfaceProvider {
        void onSurfaceRequested(int lensFacing);
    }

    private SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        if (surfaceProvider != null && boundLens >= 0) {
            surfaceProvider.onSurfaceRequested(boundLens);
        }
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
