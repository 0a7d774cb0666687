// Stand-in for CameraX's AspectRatioStrategy (CameraX is not served here).
package androidx.camera.core.resolutionselector;

import androidx.camera.core.AspectRatio;

public class AspectRatioStrategy {
    public static final AspectRatioStrategy RATIO_16_9_FALLBACK_AUTO_STRATEGY = new AspectRatioStrategy(AspectRatio.RATIO_16_9);
    public final int preferredRatio;

    AspectRatioStrategy(int preferredRatio) {
        this.preferredRatio = preferredRatio;
    }
}
