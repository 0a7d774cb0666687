// Stand-in for CameraX's ResolutionSelector (CameraX is not served here).
package androidx.camera.core.resolutionselector;

public class ResolutionSelector {
    public final ResolutionStrategy resolutionStrategy;

    ResolutionSelector(ResolutionStrategy resolutionStrategy) {
        this.resolutionStrategy = resolutionStrategy;
    }

    public static class Builder {
        private ResolutionStrategy resolutionStrategy;

        /**
         * The aspect ratio strategy is ignored here; only the resolution strategy is kept.
         */
        public Builder setAspectRatioStrategy(AspectRatioStrategy aspectRatioStrategy) {
            return this;
        }

        public Builder setResolutionStrategy(ResolutionStrategy resolutionStrategy) {
            this.resolutionStrategy = resolutionStrategy;
            return this;
        }

        public ResolutionSelector build() {
            return new ResolutionSelector(resolutionStrategy);
        }
    }
}
