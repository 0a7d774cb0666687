// Stand-in for CameraX's PreviewView (CameraX is not served here): the viewfinder; it shows which
// lens of the stand-in device is streaming to it.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only tints the view by lens; CameraX draws the camera's frames.
     */
    public Preview.SurfaceProvider getSurfaceProvider() {
        return lens -> post(() -> setBackgroundColor(lens == CameraSelector.LENS_FACING_BACK ? Color.DKGRAY : Color.GRAY));
    }

    public MeteringPointFactory getMeteringPointFactory() {
        return new MeteringPointFactory();
    }
}
