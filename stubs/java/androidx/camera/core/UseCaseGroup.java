// Stand-in for CameraX's UseCaseGroup (CameraX is not served here).
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public class UseCaseGroup {
    public final List<UseCase> useCases;

    UseCaseGroup(List<UseCase> useCases) {
        this.useCases = useCases;
    }

    public static class Builder {
        private final List<UseCase> useCases = new ArrayList<>();

        public Builder addUseCase(UseCase useCase) {
            useCases.add(useCase);
            return this;
        }

        /**
         * The view port is dropped here, so it sets no crop.
         */
        public Builder setViewPort(ViewPort viewPort) {
            return this;
        }

        public UseCaseGroup build() {
            return new UseCaseGroup(useCases);
        }
    }
}
