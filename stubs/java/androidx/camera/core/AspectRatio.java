// Stand-in for CameraX's AspectRatio (CameraX is not served here): the ratio constants.
package androidx.camera.core;

public class AspectRatio {
    public static final int RATIO_16_9 = 1;
}
