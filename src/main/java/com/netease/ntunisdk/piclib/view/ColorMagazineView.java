/*
 * Draws a row of colour swatches and reports the colour that is tapped. The view's width is split
 * into one equal cell per entry of COLORS. onDraw paints a filled circle with a grey outline in
 * the centre of each cell. onTouchEvent maps the x position of a finger-up to a cell, marks that
 * cell selected, redraws and passes its colour to the listener.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 一排画笔颜色，点击选择
 */
public class ColorMagazineView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    public static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFFF23C3C, 0xFFFFC300, 0xFF2FC45A, 0xFF1E90FF, 0xFF8A4DFF};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into COLORS. It starts on the third swatch, which is drawn enlarged, but the listener
     * hears nothing about it until a tap.
     */
    private int selected = 2;
    private OnColorChangedListener onColorChangedListener;

    public ColorMagazineView(Context context) {
        super(context);
    }

    public ColorMagazineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    private float cell() {
        return getWidth() / (float) COLORS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cell();
        // The radius is a third of the smaller of the cell width and the view height. The selected
        // swatch is drawn 1.3 times larger, and the outline is a quarter of the radius wide.
        float radius = Math.min(cell, getHeight()) / 3f;
        for (int i = 0; i < COLORS.length; i++) {
            float cx = cell * i + cell / 2f;
            float cy = getHeight() / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLORS[i]);
            canvas.drawCircle(cx, cy, i == selected ? radius * 1.3f : radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 4f);
            paint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, i == selected ? radius * 1.3f : radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // The cell index is x divided by the cell width, clamped to the valid range. With a
            // width of 700 pixels each cell is 100 pixels, so x = 250 picks index 2. The width
            // check above skips taps before layout, when the cell width would be zero.
            int index = Math.max(0, Math.min(COLORS.length - 1, (int) (event.getX() / cell())));
            if (index != selected) {
                selected = index;
                invalidate();
            }
            // The listener fires on every tap, including a tap on the swatch that is already
            // selected.
            if (onColorChangedListener != null) {
                onColorChangedListener.onColorChanged(COLORS[index]);
            }
        }
        // Always consumes the event so the view keeps receiving the gesture through to its
        // finger-up.
        return true;
    }
}
