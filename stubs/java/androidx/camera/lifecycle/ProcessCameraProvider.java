// Stand-in for CameraX's ProcessCameraProvider (CameraX is not served here): a device with a back
// camera (flash, outputs up to 1920x1080, SD/HD/FHD video) and a front one (no flash, outputs up to
// 1280x720, SD/HD video). Binding checks the wanted sizes and qualities against it.
package androidx.camera.lifecycle;

import android.content.Context;
import android.util.Size;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ZoomState;
import androidx.camera.video.Quality;
import androidx.camera.video.Recorder;
import androidx.camera.video.VideoCapture;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ProcessCameraProvider {
    private static ProcessCameraProvider instance;
    private final List<UseCase> bound = new ArrayList<>();

    /**
     * The future here is done from the start and runs each listener at once on its executor.
     */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider();
        }
        final ProcessCameraProvider provider = instance;
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return provider;
            }

            @Override
            public ProcessCameraProvider get(long timeout, TimeUnit unit) {
                return provider;
            }
        };
    }

    public synchronized void unbindAll() {
        for (UseCase useCase : bound) {
            useCase.boundLens = -1;
            if (useCase instanceof VideoCapture && ((VideoCapture<?>) useCase).getOutput() instanceof Recorder) {
                ((Recorder) ((VideoCapture<?>) useCase).getOutput()).boundLens = -1;
            }
        }
        bound.clear();
    }

    /**
     * The lifecycle owner is ignored here, so binding does not follow its state.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        final int lens = selector.lensFacing;
        final boolean back = lens == CameraSelector.LENS_FACING_BACK;
        Size max = back ? new Size(1920, 1080) : new Size(1280, 720);
        for (UseCase useCase : group.useCases) {
            if (useCase instanceof ImageCapture) {
                ImageCapture capture = (ImageCapture) useCase;
                Size wanted = capture.resolutionSelector == null || capture.resolutionSelector.resolutionStrategy == null
                        ? null : capture.resolutionSelector.resolutionStrategy.boundSize;
                // A wanted size whose long side exceeds the lens maximum throws here, as 3840x2160
                // on the back lens does; CameraX's fallback rule would pick another size.
                if (wanted != null && Math.max(wanted.getWidth(), wanted.getHeight()) > max.getWidth()) {
                    throw new IllegalArgumentException("No available output size is found for " + wanted);
                }
                int w = wanted == null ? max.getWidth() : Math.max(wanted.getWidth(), wanted.getHeight());
                int h = wanted == null ? max.getHeight() : Math.min(wanted.getWidth(), wanted.getHeight());
                capture.outputSize = new Size(w, h);
            } else if (useCase instanceof VideoCapture && ((VideoCapture<?>) useCase).getOutput() instanceof Recorder) {
                Quality quality = ((Recorder) ((VideoCapture<?>) useCase).getOutput()).qualitySelector.quality;
                if (quality.width > max.getWidth()) {
                    throw new IllegalArgumentException("Unable to find supported quality by QualitySelector " + quality);
                }
            }
        }
        // Every earlier use case is unbound here first, whereas CameraX leaves use cases from
        // earlier binds bound.
        unbindAll();
        for (UseCase useCase : group.useCases) {
            useCase.boundLens = lens;
            if (useCase instanceof VideoCapture && ((VideoCapture<?>) useCase).getOutput() instanceof Recorder) {
                ((Recorder) ((VideoCapture<?>) useCase).getOutput()).boundLens = lens;
            }
            bound.add(useCase);
        }
        final MutableLiveData<ZoomState> zoom = new MutableLiveData<>();
        final float[] ratio = {1f};
        zoom.postValue(() -> ratio[0]);
        final CameraControl control = new CameraControl() {
            @Override
            public void enableTorch(boolean torch) {
            }

            @Override
            public void setZoomRatio(float r) {
                // Zoom observers are not notified here; only the already posted state reads the
                // new ratio.
                ratio[0] = Math.max(1f, Math.min(back ? 8f : 4f, r));
            }

            @Override
            public void startFocusAndMetering(FocusMeteringAction action) {
            }
        };
        final CameraInfo info = new CameraInfo() {
            @Override
            public boolean hasFlashUnit() {
                return back;
            }

            @Override
            public MutableLiveData<ZoomState> getZoomState() {
                return zoom;
            }
        };
        return new Camera() {
            @Override
            public CameraControl getCameraControl() {
                return control;
            }

            @Override
            public CameraInfo getCameraInfo() {
                return info;
            }
        };
    }
}
