// Stand-in for CameraX's ResolutionStrategy (CameraX is not served here): the wanted output size.
package androidx.camera.core.resolutionselector;

import android.util.Size;

public class ResolutionStrategy {
    public static final int FALLBACK_RULE_CLOSEST_LOWER_THEN_HIGHER = 1;
    public final Size boundSize;

    /**
     * fallbackRule is ignored here.
     */
    public ResolutionStrategy(Size boundSize, int fallbackRule) {
        this.boundSize = boundSize;
    }
}
