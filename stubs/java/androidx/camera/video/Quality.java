// Stand-in for CameraX's video Quality (CameraX is not served here): the recording sizes.
package androidx.camera.video;

public class Quality {
    public static final Quality SD = new Quality("SD", 720, 480);
    public static final Quality HD = new Quality("HD", 1280, 720);
    public static final Quality FHD = new Quality("FHD", 1920, 1080);
    public static final Quality UHD = new Quality("UHD", 3840, 2160);
    public final String name;
    public final int width;
    public final int height;

    Quality(String name, int width, int height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return name;
    }
}
