// Stand-in for CameraX's UseCase (CameraX is not served here): what a camera is bound for.
package androidx.camera.core;

public abstract class UseCase {
    /** The lens the use case is bound to, or -1 while unbound. */
    public volatile int boundLens = -1;

    public void setTargetRotation(int rotation) {
    }
}
