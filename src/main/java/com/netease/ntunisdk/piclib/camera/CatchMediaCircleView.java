/*
 * Draws a filled, anti-aliased circle whose diameter is the view's width, in the colour given to
 * setColor; every constructor runs init, so the paint exists before the first draw.
 */
package com.netease.ntunisdk.piclib.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CatchMediaCircleView extends View {

    private Paint paint;

    public CatchMediaCircleView(Context context) {
        super(context);
        init();
    }

    public CatchMediaCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CatchMediaCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CatchMediaCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
    }
    
    public void setColor(int color){
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // Only the width is used: the centre is (radius, radius), so a view taller than it is wide
        // draws in its top square. Integer division turns a width of 101 into a radius of 50.
        int radius = width / 2;
        float inRadius = radius;
        canvas.drawCircle(inRadius, inRadius, inRadius, paint);
    }
}
