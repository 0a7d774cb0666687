/*
 * Adds pinch zoom, double-tap zoom, panning while zoomed and a single-tap callback to an image
 * view. The matrix shown is baseMatrix, which fits the image centred in the view, followed by
 * zoomMatrix, which builds up the user's scaling and panning. applyMatrix combines the two after
 * each gesture. The first zoom switches the view to the MATRIX scale type, and setting FIT_CENTER
 * again clears the zoom.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 预览大图：双指缩放、双击放大/还原、拖动，单击回调
 */
public class PreviewImageView extends TagImageView {

    public interface OnSingleTapUpListener {
        void onSingleTapUp();
    }

    /**
     * Zoom stays between 1 and this factor.
     */
    private static final float MAX_SCALE = 4f;
    private OnSingleTapUpListener onSingleTapUpListener;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Current total zoom, relative to the fitted size.
     */
    private float zoom = 1f;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Claims the down event so the detector goes on to report taps, scrolls and double
            // taps.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Confirmed only when no second tap follows, so a double tap does not also fire the
            // callback.
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onSingleTapUpListener != null) {
                    onSingleTapUpListener.onSingleTapUp();
                }
                return true;
            }

            // Doubles from normal size, or undoes any zoom. At zoom 3 the factor is 1/3, giving a
            // target of 1, which also resets the pan.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(zoom > 1f ? 1f / zoom : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Without zoom the image already fits, so drags are ignored.
                if (zoom <= 1f) {
                    return false;
                }
                // The scroll distances are the previous position minus the current one, so they
                // are negated to move the image with the finger.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnSingleTapUpListener(OnSingleTapUpListener onSingleTapUpListener) {
        this.onSingleTapUpListener = onSingleTapUpListener;
    }

    /**
     * 设置 FIT_CENTER 时还原缩放
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType == ScaleType.FIT_CENTER) {
            zoom = 1f;
            // If this runs during superclass construction, the field initializers have not run yet
            // and zoomMatrix is still null.
            if (zoomMatrix != null) {
                zoomMatrix.reset();
            }
        }
        super.setScaleType(scaleType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, and the gesture detector still receives them
        // too.
        scaleGestureDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1 && zoom > 1f && getParent() != null) {
            // While a zoomed image is being pinched, the parent may not take over the touch
            // stream, for instance to scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float x, float y) {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0) {
            return;
        }
        // The target is clamped. At zoom 2, a factor of 3 asks for 6 but is held at 4, so the
        // matrix scales by 2 around the focus point.
        float target = Math.max(1f, Math.min(MAX_SCALE, zoom * factor));
        if (getScaleType() != ScaleType.MATRIX) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            baseMatrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // Uses the superclass setter so this class's override does not reset the zoom during
            // the switch.
            super.setScaleType(ScaleType.MATRIX);
        }
        zoomMatrix.postScale(target / zoom, target / zoom, x, y);
        zoom = target;
        if (zoom == 1f) {
            // Back at 1, the accumulated pan is dropped so the image returns exactly to its fitted
            // place.
            zoomMatrix.reset();
        }
        applyMatrix();
    }

    private void applyMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }
}
