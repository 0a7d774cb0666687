// Stand-in for CameraX's ImageCapture (CameraX is not served here): takes a still from the
// stand-in device, a JPEG of a plain frame of the bound output size, written on the given executor.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Size;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

public class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public final ResolutionSelector resolutionSelector;
    /** The output size chosen when bound. */
    public Size outputSize = new Size(640, 480);

    ImageCapture(ResolutionSelector resolutionSelector) {
        this.resolutionSelector = resolutionSelector;
    }

    public void setFlashMode(int flashMode) {
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        executor.execute(() -> {
            if (boundLens < 0) {
                callback.onError(new ImageCaptureException("Not bound to a valid Camera", null));
                return;
            }
            // The saved JPEG is a plain grey frame, darker for the back lens, not a camera image.
            Bitmap frame = Bitmap.createBitmap(outputSize.getWidth(), outputSize.getHeight(), Bitmap.Config.ARGB_8888);
            frame.eraseColor(boundLens == CameraSelector.LENS_FACING_BACK ? Color.DKGRAY : Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(options.file)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                callback.onError(new ImageCaptureException("Failed to write " + options.file, e));
                return;
            }
            callback.onImageSaved(new OutputFileResults());
        });
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    /**
     * Unlike CameraX, no saved Uri is carried here.
     */
    public static class OutputFileResults {
    }

    public static class Metadata {
    }

    public static class OutputFileOptions {
        final File file;

        OutputFileOptions(File file) {
            this.file = file;
        }

        public static class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            /**
             * Metadata is dropped here, so nothing from it reaches the file.
             */
            public Builder setMetadata(Metadata metadata) {
                return this;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static class Builder {
        private ResolutionSelector resolutionSelector;

        /**
         * Capture mode, target rotation and flash mode are ignored here, as is
         * ImageCapture.setFlashMode.
         */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
            this.resolutionSelector = resolutionSelector;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(resolutionSelector);
        }
    }
}
