// Stand-in for CameraX's QualitySelector (CameraX is not served here).
package androidx.camera.video;

public class QualitySelector {
    public final Quality quality;

    QualitySelector(Quality quality) {
        this.quality = quality;
    }

    public static QualitySelector from(Quality quality) {
        return new QualitySelector(quality);
    }
}
