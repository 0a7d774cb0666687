// Stand-in for CameraX's UseCaseGroup (CameraX is not served here).
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public class UseCaseGroup {
    public final List<UseCase> useCases;
    public final ViewPort viewPort;

    UseCaseGroup(List<UseCase> useCases, ViewPort viewPort) {
        this.useCases = useCases;
        this.viewPort = viewPort;
    }

    public static class Builder {
        private final List<UseCase> useCases = new ArrayList<>();
        private ViewPort viewPort;

        public Builder addUseCase(UseCase useCase) {
            useCases.add(useCase);
            return this;
        }

        public Builder setViewPort(ViewPort viewPort) {
            this.viewPort = viewPort;
            return this;
        }

        public UseCaseGroup build() {
            return new UseCaseGroup(useCases, viewPort);
        }
    }
}
