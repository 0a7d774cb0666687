// Stand-in for CameraX's FileOutputOptions (CameraX is not served here).
package androidx.camera.video;

import java.io.File;

public class FileOutputOptions {
    final File file;

    FileOutputOptions(File file) {
        this.file = file;
    }

    public static class Builder {
        private final File file;

        public Builder(File file) {
            this.file = file;
        }

        public FileOutputOptions build() {
            return new FileOutputOptions(file);
        }
    }
}
