// Stand-in for CameraX's ResolutionSelector (CameraX is not served here).
package androidx.camera.core.resolutionselector;

public class ResolutionSelector {
    public final AspectRatioStrategy aspectRatioStrategy;
    public final ResolutionStrategy resolutionStrategy;

    ResolutionSelector(AspectRatioStrategy aspectRatioStrategy, ResolutionStrategy resolutionStrategy) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        this.resolutionStrategy = resolutionStrategy;
    }

    public static class Builder {
        private AspectRatioStrategy aspectRatioStrategy;
        private ResolutionStrategy resolutionStrategy;

        public Builder setAspectRatioStrategy(AspectRatioStrategy aspectRatioStrategy) {
            this.aspectRatioStrategy = aspectRatioStrategy;
            return this;
        }

        public Builder setResolutionStrategy(ResolutionStrategy resolutionStrategy) {
            this.resolutionStrategy = resolutionStrategy;
            return this;
        }

        public ResolutionSelector build() {
            return new ResolutionSelector(aspectRatioStrategy, resolutionStrategy);
        }
    }
}
