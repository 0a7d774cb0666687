/*
 * Shows an image through an image matrix and records scribbles, mosaic strokes, text labels and a
 * crop rectangle, all in image pixel coordinates. doMatrix fits the image, or the applied crop,
 * into the view. Touches are routed to the crop box, to stroke recording or to text hit-testing.
 * onDraw replays the edits under the image matrix, so they follow any refit. Callers move the edit
 * stacks and the text map through getters and setters to restore them in a new view, and
 * getEditPic replays the same edits onto a full-resolution bitmap and cuts out the crop. Cropping
 * takes two steps: setRealCrop turns the on-screen box into a pending crop, and setCropImage
 * applies it.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.netease.ntunisdk.piclib.unit.PaintPathUnit;
import com.netease.ntunisdk.piclib.unit.PicUnit;
import com.netease.ntunisdk.piclib.unit.TextUnit;

import java.util.Stack;

/**
 * 编辑画布：涂鸦、马赛克、文字、裁剪。所有编辑都以图片坐标记录，重建视图后可以恢复
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MatrixImageView extends ImageView {

    public interface DrawingCallback {
        void callback(boolean drawing);

        void EditTextCallBack(String text, int color);

        void setEditText(TextUnit tu);

        void setUndoEnable(boolean isEnable);
    }

    // Values taken by setState: 1 records coloured strokes, 2 records mosaic strokes, and any
    // other value lets taps pick text.
    private static final int STATE_NONE = 0;
    private static final int STATE_DRAW = 1;
    private static final int STATE_MOSAIC = 2;
    // Side length, in image pixels, of each mosaic block.
    private static final int MOSAIC_BLOCK = 16;

    // Coloured strokes in drawing order. undo pops from this stack, and this is the stack the
    // undo-enable callback reflects.
    private Stack history = new Stack<PaintPathUnit>();
    private Stack<PaintPathUnit> mosaicHistory = new Stack<>();
    // Maps each text unit to its centre point in image coordinates.
    private ArrayMap textUnitMap = new ArrayMap<TextUnit, PointF>();
    private int color = Color.RED;
    private int state;
    private boolean paintEnabled;
    private boolean cropping;
    private boolean stableCropBox;
    private PicUnit picUnit;
    private DrawingCallback drawCallback;

    /** 图片坐标下已生效的裁剪区域，null 表示未裁剪 */
    private RectF appliedCrop;
    /** 图片坐标下待生效的裁剪区域 */
    private RectF pendingCrop;
    /** 视图坐标下的裁剪框 */
    private final RectF cropBox = new RectF();
    // Bit set chosen on finger-down: 1 is the left edge, 2 right, 4 top, 8 bottom, so a corner
    // combines two bits. 16 means dragging the whole box.
    private int cropDragMode;
    private final PointF lastTouch = new PointF();
    private PaintPathUnit currentPath;
    // Scratch matrix reused for view-to-image conversions.
    private final Matrix inverse = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Downscaled copy of the source, built lazily. Once created, it is reused for all mosaic
    // drawing.
    private Bitmap mosaicBitmap;

    public MatrixImageView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---- 状态 ----

    public void setColor(int color) {
        this.color = color;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void enablePaint(boolean enable) {
        paintEnabled = enable;
    }

    public void setStableCropBox(boolean stable) {
        stableCropBox = stable;
    }

    public void setPicUnit(PicUnit picUnit) {
        this.picUnit = picUnit;
    }

    public void setDrawCallback(DrawingCallback callback) {
        drawCallback = callback;
    }

    public Stack getHistory() {
        // Returns the live stack itself, so any changes the caller makes show on the next draw.
        return history;
    }

    // Replacing these collections lets a rebuilt view restore earlier edits. They hold image
    // coordinates, so they do not depend on the view's size.
    public void setHistory(Stack history) {
        this.history = history;
        invalidate();
    }

    public Stack<PaintPathUnit> getMosaicHistory() {
        return mosaicHistory;
    }

    public void setMosaicHistory(Stack<PaintPathUnit> mosaicHistory) {
        this.mosaicHistory = mosaicHistory;
        invalidate();
    }

    public ArrayMap getTextUnitMap() {
        return textUnitMap;
    }

    public void setTextUnitMap(ArrayMap textUnitMap) {
        this.textUnitMap = textUnitMap;
        invalidate();
    }

    public boolean isHistoryEmpty() {
        return history.isEmpty();
    }

    public void undo() {
        if (!history.isEmpty()) {
            history.pop();
            invalidate();
        }
        if (drawCallback != null) {
            // Reports whether more draw undos remain. Mosaic history does not affect this flag.
            drawCallback.setUndoEnable(!history.isEmpty());
        }
    }

    public void mosaicUndo() {
        if (!mosaicHistory.isEmpty()) {
            mosaicHistory.pop();
            invalidate();
        }
    }

    /**
     * 新文字放在当前显示区域的中心
     */
    public void addText(TextUnit tu) {
        RectF shown = imageRect();
        // The centre is in image coordinates: for an uncropped 1000x800 image it is (500, 400).
        // Without a drawable it falls back to the origin.
        PointF center = shown == null ? new PointF(0, 0) : new PointF(shown.centerX(), shown.centerY());
        textUnitMap.put(tu, center);
        invalidate();
    }

    public void updateText(TextUnit tu) {
        // A unit already in the map keeps its position and is only redrawn, so changes to its text
        // or colour show in place.
        if (!textUnitMap.containsKey(tu)) {
            addText(tu);
        }
        invalidate();
    }

    // ---- 显示矩阵 ----

    /**
     * 按视图大小居中显示图片（有裁剪时只显示裁剪区域）
     */
    public void doMatrix() {
        Drawable drawable = getDrawable();
        // Returns early before layout or when there is no image. onSizeChanged calls again once a
        // size exists, provided the scale type is already MATRIX.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = appliedCrop != null ? new RectF(appliedCrop)
                : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centres the result. A 2000x1000 source in a 1000x1000
        // view is scaled by 0.5 and shifted down 250 pixels.
        matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        if (picUnit != null) {
            // The unit gets its own copy, so later changes to the view's matrix do not alter it.
            picUnit.setmImageMatrix(new Matrix(matrix));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only after doMatrix has set MATRIX at least once, so a view that has not been
        // fitted yet is left alone.
        if (getScaleType() == ScaleType.MATRIX) {
            doMatrix();
        }
    }

    /** 视图坐标下显示的图片（或裁剪区域） */
    private RectF shownRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = appliedCrop != null ? new RectF(appliedCrop)
                : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }

    /** 图片坐标下显示的区域 */
    private RectF imageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        return appliedCrop != null ? new RectF(appliedCrop) : new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    // ---- 裁剪 ----

    public boolean isCropping() {
        return cropping;
    }

    public void setIsCrop(boolean crop) {
        cropping = crop;
        if (crop) {
            resetCropBox();
        }
        invalidate();
    }

    /**
     * 裁剪框回到整张图片，并放弃还未生效的裁剪
     */
    public void resetCrop() {
        pendingCrop = null;
        appliedCrop = null;
        doMatrix();
        if (cropping) {
            resetCropBox();
        }
        invalidate();
    }

    /**
     * 把裁剪框换算成图片坐标，作为待生效的裁剪
     */
    public void setRealCrop() {
        RectF shown = shownRect();
        if (shown == null) {
            return;
        }
        RectF box = new RectF(cropBox);
        // intersect clips the box to the shown area in place. A box wholly outside that area
        // leaves the pending crop unchanged.
        if (!box.intersect(shown)) {
            return;
        }
        // The inverse of the image matrix maps view pixels back to image pixels, giving a crop
        // that does not depend on the current fit.
        getImageMatrix().invert(inverse);
        inverse.mapRect(box);
        pendingCrop = box;
    }

    public void setCropImage() {
        // Applying with no pending crop clears the crop, and doMatrix then refits to the full
        // image.
        appliedCrop = pendingCrop;
        pendingCrop = null;
        cropping = false; // applied: leaving the crop tools keeps it
        doMatrix();
    }

    private void resetCropBox() {
        RectF shown = shownRect();
        if (shown == null) {
            return;
        }
        cropBox.set(shown);
        if (stableCropBox) {
            // A fixed-ratio box becomes the largest centred square: for a shown area of 800x600 it
            // is 600x600, centred.
            float side = Math.min(shown.width(), shown.height());
            cropBox.set(shown.centerX() - side / 2, shown.centerY() - side / 2, shown.centerX() + side / 2, shown.centerY() + side / 2);
        }
    }

    // ---- 触摸 ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Order of precedence: an open crop tool takes all touches. Next comes stroke recording,
        // when painting is on in draw or mosaic state. Otherwise only a finger-up on a text label
        // counts, and only when a callback is set.
        if (cropping) {
            return touchCrop(event, x, y);
        }
        if (paintEnabled && (state == STATE_DRAW || state == STATE_MOSAIC)) {
            return touchPaint(event, x, y);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && drawCallback != null) {
            TextUnit hit = textAt(x, y);
            if (hit != null) {
                drawCallback.setEditText(hit);
                drawCallback.EditTextCallBack(hit.getText(), hit.getColor());
            }
        }
        return true;
    }

    private boolean touchPaint(MotionEvent event, float x, float y) {
        // Touch points are converted into image coordinates so strokes stay attached to the
        // picture when it is refitted.
        getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The stroke is 6 dp wide for drawing or 24 dp for mosaic, divided by the image
                // scale so it looks the same on screen. At density 2 and scale 0.5, a drawing
                // stroke is 24 image pixels, shown as 12 screen pixels. A scale of zero is treated
                // as 1.
                float scale = getImageMatrix().mapRadius(1f);
                currentPath = new PaintPathUnit(state == STATE_DRAW ? color : Color.TRANSPARENT,
                        (state == STATE_DRAW ? 6f : 24f) * getResources().getDisplayMetrics().density / (scale == 0 ? 1 : scale));
                currentPath.path.moveTo(point[0], point[1]);
                if (drawCallback != null) {
                    drawCallback.callback(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.path.lineTo(point[0], point[1]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    // A tiny extra segment gives a tap without movement some length, so the round
                    // cap draws a dot.
                    currentPath.path.lineTo(point[0] + 0.01f, point[1]);
                    if (state == STATE_DRAW) {
                        history.push(currentPath);
                    } else {
                        mosaicHistory.push(currentPath);
                    }
                    currentPath = null;
                    invalidate();
                }
                // Also runs on cancel and on a finger-up with no stroke, so the caller always gets
                // the drawing-ended signal.
                if (drawCallback != null) {
                    drawCallback.callback(false);
                    drawCallback.setUndoEnable(!history.isEmpty());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean touchCrop(MotionEvent event, float x, float y) {
        // A touch within 24 dp of an edge grabs that edge. The box may not shrink below twice this
        // amount in width or height.
        float edge = 24 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cropDragMode = 0;
                if (Math.abs(x - cropBox.left) < edge) cropDragMode |= 1;
                if (Math.abs(x - cropBox.right) < edge) cropDragMode |= 2;
                if (Math.abs(y - cropBox.top) < edge) cropDragMode |= 4;
                if (Math.abs(y - cropBox.bottom) < edge) cropDragMode |= 8;
                if (cropDragMode == 0 && cropBox.contains(x, y)) cropDragMode = 16;
                lastTouch.set(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastTouch.x;
                float dy = y - lastTouch.y;
                lastTouch.set(x, y);
                RectF bounds = shownRect();
                if (bounds == null) {
                    break;
                }
                RectF box = new RectF(cropBox);
                if (cropDragMode == 16) {
                    box.offset(dx, dy);
                    // After the move, the box is pushed back inside the shown image. If its left
                    // edge lands at -10 while the image starts at 0, it is shifted right by 10.
                    box.offset(Math.max(0, bounds.left - box.left) + Math.min(0, bounds.right - box.right),
                            Math.max(0, bounds.top - box.top) + Math.min(0, bounds.bottom - box.bottom));
                } else {
                    if ((cropDragMode & 1) != 0) box.left += dx;
                    if ((cropDragMode & 2) != 0) box.right += dx;
                    if ((cropDragMode & 4) != 0) box.top += dy;
                    if ((cropDragMode & 8) != 0) box.bottom += dy;
                    // Keeps the box square by trimming the longer side to the length of the
                    // shorter one, anchored on the edge opposite the one dragged. A 200x300 box
                    // whose right edge moves by 50 becomes 250x300, then 250x250, with left and
                    // top fixed.
                    if (stableCropBox) {
                        float side = Math.min(box.width(), box.height());
                        box.right = (cropDragMode & 1) != 0 ? box.right : box.left + side;
                        box.left = (cropDragMode & 1) != 0 ? box.right - side : box.left;
                        box.bottom = (cropDragMode & 4) != 0 ? box.bottom : box.top + side;
                        box.top = (cropDragMode & 4) != 0 ? box.bottom - side : box.top;
                    }
                    // The resized box is clipped to the image. The change is dropped, keeping the
                    // previous box, if nothing overlaps or the result is narrower or shorter than
                    // two edge widths.
                    if (!box.intersect(bounds) || box.width() < edge * 2 || box.height() < edge * 2) {
                        break;
                    }
                }
                cropBox.set(box);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private TextUnit textAt(float x, float y) {
        for (int i = 0; i < textUnitMap.size(); i++) {
            TextUnit tu = (TextUnit) textUnitMap.keyAt(i);
            RectF box = textBounds(tu, (PointF) textUnitMap.valueAt(i));
            // Text bounds are built in image coordinates and mapped to view coordinates to compare
            // with the touch. The first unit in map order that contains the point wins.
            getImageMatrix().mapRect(box);
            if (box.contains(x, y)) {
                return tu;
            }
        }
        return null;
    }

    private RectF textBounds(TextUnit tu, PointF center) {
        textPaint.setTextSize(textSize());
        String text = tu.getText() == null ? "" : tu.getText();
        float width = textPaint.measureText(text);
        // The box runs from one text size above the baseline to a third of that size below it,
        // around the centred text.
        return new RectF(center.x - width / 2, center.y - textSize(), center.x + width / 2, center.y + textSize() / 3);
    }

    private float textSize() {
        RectF rect = imageRect();
        // The text size follows the shown area, at one sixteenth of its longer side, so 1600x1200
        // gives 100 image pixels, and 48 is used when there is no image. Because the size uses the
        // crop area, cropping changes the size of every label.
        return rect == null ? 48 : Math.max(rect.width(), rect.height()) / 16f;
    }

    // ---- 绘制 ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        // Edits are drawn under the image matrix so their image coordinates land on the matching
        // pixels. The crop overlay is drawn after restoring, in view coordinates.
        int save = canvas.save();
        canvas.concat(getImageMatrix());
        drawEdits(canvas);
        // The stroke still under the finger is drawn live, before it is pushed onto a history
        // stack.
        if (currentPath != null) {
            drawPath(canvas, currentPath, state == STATE_MOSAIC);
        }
        canvas.restoreToCount(save);
        if (cropping) {
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // Four rectangles darken everything outside the crop box without covering the box
            // itself.
            canvas.drawRect(0, 0, getWidth(), cropBox.top, paint);
            canvas.drawRect(0, cropBox.bottom, getWidth(), getHeight(), paint);
            canvas.drawRect(0, cropBox.top, cropBox.left, cropBox.bottom, paint);
            canvas.drawRect(cropBox.right, cropBox.top, getWidth(), cropBox.bottom, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(cropBox, paint);
        }
    }

    private void drawEdits(Canvas canvas) {
        // Mosaic is drawn first, then coloured strokes, then text, so scribbles and labels stay
        // readable over the mosaic.
        for (PaintPathUnit unit : mosaicHistory) {
            drawPath(canvas, unit, true);
        }
        for (Object unit : history) {
            drawPath(canvas, (PaintPathUnit) unit, false);
        }
        textPaint.setTextSize(textSize());
        for (int i = 0; i < textUnitMap.size(); i++) {
            TextUnit tu = (TextUnit) textUnitMap.keyAt(i);
            PointF center = (PointF) textUnitMap.valueAt(i);
            textPaint.setColor(tu.getColor() == 0 ? Color.WHITE : tu.getColor());
            canvas.drawText(tu.getText() == null ? "" : tu.getText(), center.x, center.y, textPaint);
        }
    }

    private void drawPath(Canvas canvas, PaintPathUnit unit, boolean mosaic) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(unit.width);
        if (mosaic) {
            Bitmap blocks = mosaicBitmap();
            if (blocks == null) {
                return;
            }
            BitmapShader shader = new BitmapShader(blocks, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix scale = new Matrix();
            // Each pixel of the small bitmap is stretched back over a 16x16 block of image pixels.
            // The stroke therefore reveals blocky colours that line up with the image beneath.
            scale.setScale(MOSAIC_BLOCK, MOSAIC_BLOCK);
            shader.setLocalMatrix(scale);
            paint.setShader(shader);
            // The paint colour is opaque so the shader is drawn at full alpha.
            paint.setColor(Color.BLACK);
        } else {
            paint.setShader(null);
            paint.setColor(unit.color);
        }
        canvas.drawPath(unit.path, paint);
        // Cleared so later draws with this shared paint are not shaded.
        paint.setShader(null);
    }

    /** 每 MOSAIC_BLOCK 个像素取一个颜色的小图 */
    private Bitmap mosaicBitmap() {
        if (mosaicBitmap == null) {
            Bitmap source = sourceBitmap();
            if (source == null) {
                return null;
            }
            // Scaling without filtering keeps hard block colours. A 1000x700 source gives a 62x43
            // bitmap, and each side is at least 1.
            mosaicBitmap = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / MOSAIC_BLOCK),
                    Math.max(1, source.getHeight() / MOSAIC_BLOCK), false);
        }
        return mosaicBitmap;
    }

    private Bitmap sourceBitmap() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            // A bitmap drawable's own bitmap is used directly. Any other drawable is rendered at
            // its intrinsic size into a new bitmap.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        // Restores the drawable's previous bounds so its on-screen drawing is unaffected.
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * 生成编辑后的图片（可在工作线程调用）；没有任何编辑时返回 null
     */
    public Bitmap getEditPic() {
        // Returns null when there are no strokes, no mosaic, no labels and no crop.
        if (history.isEmpty() && mosaicHistory.isEmpty() && textUnitMap.isEmpty() && appliedCrop == null) {
            return null;
        }
        Bitmap source = sourceBitmap();
        if (source == null) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        canvas.drawBitmap(source, 0, 0, null);
        // The edits are in image coordinates, so replaying them on an untransformed canvas places
        // them at full resolution.
        drawEdits(canvas);
        if (appliedCrop == null) {
            return full;
        }
        Rect crop = new Rect();
        appliedCrop.round(crop);
        // The crop is rounded to whole pixels and clipped to the bitmap. If nothing remains, the
        // uncropped result is returned.
        if (!crop.intersect(0, 0, full.getWidth(), full.getHeight())) {
            return full;
        }
        return Bitmap.createBitmap(full, crop.left, crop.top, crop.width(), crop.height());
    }
}
