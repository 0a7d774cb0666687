// Stand-in for CameraX's AspectRatioStrategy (CameraX is not served here).
package androidx.camera.core.resolutionselector;

public class AspectRatioStrategy {
    public static final AspectRatioStrategy RATIO_16_9_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy();
}
