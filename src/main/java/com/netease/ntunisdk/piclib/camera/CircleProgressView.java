/*
 * Draws a stroked circular arc that grows clockwise from the top of the view, from empty to a full
 * ring, over a set duration. setDuration builds the paint, the bounds and the animator, so it must
 * run before startAnimation. Until then the animator is null, so onDraw draws nothing and the
 * start and cancel calls do nothing. On each animation frame the listener stores the new angle in
 * sweepAngle and calls invalidate, which leads to a redraw through onDraw.
 */
package com.netease.ntunisdk.piclib.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;

/**
 * 圆形进度条绘制，可设置总时长
 */
public class CircleProgressView extends View {
    private static final String TAG = CircleProgressView.class.getSimpleName();

    private Paint paint;
    private RectF rectF;
    private ValueAnimator valueAnimator;
    private float sweepAngle;

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing waits on the animator because paint and rectF are only built in setDuration,
        // just before the animator is assigned.
        if (valueAnimator != null) {
            // Android measures canvas angles clockwise from 3 o'clock, so a start of -90 begins at
            // 12 o'clock. Passing false for useCenter draws only the ring stroke, not a pie wedge.
            canvas.drawArc(rectF, -90, sweepAngle, false, paint);
        }
    }

    public void setDuration(long time) {
        try {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            int width = getResources().getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_progress_width_dp);
            paint.setStrokeWidth(width);
            paint.setColor(Color.parseColor("#0A84FF"));

            // Insetting by half the stroke keeps the whole stroke inside the box. For example, a
            // width of 8 px and a diameter of 100 px give a rect from 4 to 96.
            float common = width / 2f;
            float max = getResources().getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_back_big_diameter_dp) - common;
            rectF = new RectF(common, common, max, max);
            // The animator runs 0 to 360 degrees, which is exactly one full ring at the end.
            valueAnimator = ValueAnimator.ofFloat(0f, 360f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        sweepAngle = (float) animation.getAnimatedValue();
                        invalidate();
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "setDuration -> onAnimationUpdate -> " + e);
                    }
                }
            });
            // ValueAnimator takes the duration in milliseconds.
            valueAnimator.setDuration(time);
        } catch (Exception e) {
            // If this fails on the first call, valueAnimator stays null, so the view never draws
            // or animates.
            UniSdkUtils.e(TAG, "setDuration -> " + e);
        }
    }

    public void startAnimation() {
        if (valueAnimator != null) {
            valueAnimator.start();
        }
    }

    public void cancelAnimation() {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            // Cancel leaves sweepAngle at its last value, and the animator is still non-null, so
            // the partial arc stays drawn.
            valueAnimator.cancel();
        }
    }

}
