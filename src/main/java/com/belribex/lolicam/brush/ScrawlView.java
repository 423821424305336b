/*
 * Records finger strokes and renders them into two view-sized bitmaps. The live stroke is redrawn
 * from scratch into strokeBitmap on every move. On lift it is baked into cacheBitmap and appended
 * to undoneStrokes, and history is cleared. Each Stroke copies the brush settings at touch-down,
 * so redraw replays it exactly after the brush changes. Width-dependent values come from their
 * lists through step() at widthPosition. Stamp images load lazily by name and are cached; onDraw
 * shows the cache with the live layer on top.
 */
package com.belribex.lolicam.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.BrushImageLoader;
import com.belribex.lolicam.ScrawlHistory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The doodle canvas. A finger path is drawn with the loaded brush at the selected width step:
 * an outline (stroke) under a solid or dashed line, optionally textured and shadowed, and image
 * stamps every imageSpacings px of path length. Finished strokes are cached in cacheCanvas, the
 * live one in strokeCanvas. undoneStrokes holds the visible strokes, history the undone ones.
 */
public class ScrawlView extends View {

    /**
     * Called when a stroke begins and again when it is committed.
     */
    public interface Callback {
        void onScrawlStart(boolean isSaveMode);

        void onScrawlEnd(boolean isSaveMode);
    }

    /** One finished or live stroke with the brush settings it was drawn with. */
    static final class Stroke {
        final Path path = new Path();
        /**
         * Each stamp is {x, y, rotation in degrees, target width in px}; the bitmap at the same
         * index in stampImages goes with it.
         */
        final List<float[]> stamps = new ArrayList<>();
        final List<Bitmap> stampImages = new ArrayList<>();
        int lineColor, strokeColor, shadowColor, lineWidth, strokeWidth, shadowRadius, dashedWidth, dashedSpacing;
        boolean hasLines, hasStroke;
        Bitmap lineBgImage;
    }

    public boolean enabled;
    public String brushId;
    public Context appContext;
    public int lineColor, strokeColor, shadowColor;
    public boolean hasLines, hasStroke, imageRotation, needsRedraw;
    public Bitmap lineBgImage, currentImage;
    public List<String> imageNames = new ArrayList<>();
    public List<Integer> lineWidths = new ArrayList<>(), strokeWidths = new ArrayList<>(), imageWidths = new ArrayList<>(),
            shadowRadii = new ArrayList<>(), dashedWidths = new ArrayList<>(), dashedSpacings = new ArrayList<>();
    public List<Float> imageSpacings = new ArrayList<>();
    /**
     * stepCount counts the points of the live stroke; imageIndex picks the next stamp image and is
     * not reset between strokes.
     */
    public int stepCount, imageIndex, dashIndex, dashOffset;
    /**
     * Path length since the last stamp, carried over from one move segment to the next.
     */
    public float drawnDistance;
    public Object currentStroke;
    /**
     * The index the live stroke will take in undoneStrokes, or -1 when no stroke is live.
     */
    public int activeStrokeIndex = -1;
    public List<Object> undoneStrokes = new ArrayList<>();
    public ScrawlHistory history = new ScrawlHistory();
    public Canvas strokeCanvas, cacheCanvas;
    public Bitmap strokeBitmap, cacheBitmap;
    /**
     * Drawn with drawPaint, CLEAR mode wipes a whole bitmap to transparent.
     */
    public final Paint clearPaint = new Paint();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Stamp bitmaps by name, so each image is loaded once per view.
     */
    private final Map<String, Bitmap> images = new HashMap<>();
    private Callback callback;
    private int widthPosition;
    private float lastX, lastY;

    public ScrawlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Selects the index used in all width lists. */
    public void setWidthPosition(int position) {
        widthPosition = position;
    }

    public boolean canUndo() {
        return !undoneStrokes.isEmpty();
    }

    public boolean canRedo() {
        return !history.isEmpty();
    }

    private <T> T step(List<T> list, T fallback) {
        // Clamps to the last entry, e.g. [4,8,12] at position 5 gives 12; an empty list gives the
        // fallback.
        return list.isEmpty() ? fallback : list.get(Math.min(widthPosition, list.size() - 1));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // Fresh blank bitmaps in the new size; needsRedraw makes the next onDraw replay all
        // strokes into the cache.
        strokeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
        cacheCanvas = new Canvas(cacheBitmap);
        needsRedraw = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other views while drawing is off or before the first
        // size is known.
        if (!enabled || cacheCanvas == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Brush settings are copied at touch-down, so later changes to the public fields
                // do not alter this stroke.
                Stroke stroke = new Stroke();
                stroke.lineColor = lineColor;
                stroke.strokeColor = strokeColor;
                stroke.shadowColor = shadowColor;
                stroke.hasLines = hasLines;
                stroke.hasStroke = hasStroke;
                stroke.lineWidth = step(lineWidths, 0);
                stroke.strokeWidth = step(strokeWidths, 0);
                stroke.shadowRadius = step(shadowRadii, 0);
                stroke.dashedWidth = step(dashedWidths, 0);
                stroke.dashedSpacing = step(dashedSpacings, 0);
                stroke.lineBgImage = lineBgImage;
                stroke.path.moveTo(x, y);
                currentStroke = stroke;
                activeStrokeIndex = undoneStrokes.size();
                stepCount = 1;
                drawnDistance = 0;
                lastX = x;
                lastY = y;
                // The start point gets a stamp with angle 0, and drawnDistance 0 puts the next
                // stamp a full spacing along the path.
                stamp(stroke, x, y, 0);
                if (callback != null) {
                    callback.onScrawlStart(enabled);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without a preceding down is refused.
                if (currentStroke == null) {
                    return false;
                }
                moveTo((Stroke) currentStroke, x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentStroke == null) {
                    return false;
                }
                Stroke done = (Stroke) currentStroke;
                // The lift point is added to the path before the stroke is committed.
                moveTo(done, x, y);
                // The live layer is wiped because the stroke now lives in the cache.
                strokeCanvas.drawPaint(clearPaint);
                drawStroke(cacheCanvas, done);
                undoneStrokes.add(done);
                // A new stroke empties history, so undone strokes can no longer be redone.
                history.clear();
                currentStroke = null;
                activeStrokeIndex = -1;
                if (callback != null) {
                    callback.onScrawlEnd(!undoneStrokes.isEmpty());
                }
                break;
        }
        invalidate();
        return true;
    }

    private void moveTo(Stroke stroke, float x, float y) {
        float dx = x - lastX, dy = y - lastY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Zero-length moves are dropped, which avoids dividing by length below and taking an angle
        // with no direction.
        if (length == 0) {
            return;
        }
        stroke.path.lineTo(x, y);
        stepCount++;
        // Direction of the segment; screen y grows downward, so positive angles turn clockwise, as
        // canvas rotation does.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float spacing = step(imageSpacings, 0f);
        if (spacing > 0) {
            // Stamps fall every spacing px of path length, carried over between segments.
            float along = spacing - drawnDistance;
            while (along <= length) {
                stamp(stroke, lastX + dx * along / length, lastY + dy * along / length, angle);
                along += spacing;
            }
            // E.g. spacing 10, drawnDistance 4, length 15: along starts at 6 and stamps there,
            // then 16 > 15 stops the loop. drawnDistance becomes 15 − 6 = 9, so the next segment
            // stamps 1 px in.
            drawnDistance = length - (along - spacing);
        }
        lastX = x;
        lastY = y;
        // The whole live stroke is redrawn on each move, so the cost grows with the length of the
        // path.
        strokeCanvas.drawPaint(clearPaint);
        drawStroke(strokeCanvas, stroke);
    }

    private void stamp(Stroke stroke, float x, float y, float angle) {
        if (imageNames.isEmpty()) {
            return;
        }
        // Names cycle in order across stamps; a failed load still advances imageIndex and adds no
        // stamp.
        String name = imageNames.get(imageIndex % imageNames.size());
        imageIndex++;
        Bitmap image = images.get(name);
        if (image == null) {
            image = BrushImageLoader.load(appContext, name);
            if (image == null) {
                return;
            }
            images.put(name, image);
        }
        currentImage = image;
        // Rotation is kept only with imageRotation; the width comes from imageWidths, or from the
        // image itself when that list is empty.
        stroke.stamps.add(new float[]{x, y, imageRotation ? angle : 0, step(imageWidths, image.getWidth())});
        stroke.stampImages.add(image);
    }

    private void drawStroke(Canvas canvas, Stroke stroke) {
        // A line is dashed only when both the dash width and the gap are positive.
        boolean dashed = stroke.dashedWidth > 0 && stroke.dashedSpacing > 0;
        paint.setStyle(Paint.Style.STROKE);
        // Round caps would fill a dashed line's gaps.
        paint.setStrokeCap(dashed ? Paint.Cap.BUTT : Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setShader(null);
        // The path effect applies to the outline and to the line alike.
        paint.setPathEffect(dashed
                ? new DashPathEffect(new float[]{stroke.dashedWidth, stroke.dashedSpacing}, 0) : null);
        if (stroke.hasStroke) {
            paint.clearShadowLayer();
            paint.setColor(stroke.strokeColor);
            paint.setStrokeWidth(stroke.lineWidth + 2 * stroke.strokeWidth);
            canvas.drawPath(stroke.path, paint);
        }
        if (stroke.hasLines) {
            if (stroke.shadowRadius > 0) {
                // Offset 0 spreads the shadow evenly around the line.
                paint.setShadowLayer(stroke.shadowRadius, 0, 0, stroke.shadowColor);
            } else {
                paint.clearShadowLayer();
            }
            if (stroke.lineBgImage != null) {
                paint.setShader(new BitmapShader(stroke.lineBgImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }
            paint.setColor(stroke.lineColor);
            paint.setStrokeWidth(stroke.lineWidth);
            canvas.drawPath(stroke.path, paint);
        }
        // Reset so the stamps are not shadowed, textured or dashed.
        paint.clearShadowLayer();
        paint.setShader(null);
        paint.setPathEffect(null);
        Matrix matrix = new Matrix();
        for (int i = 0; i < stroke.stamps.size(); i++) {
            float[] s = stroke.stamps.get(i);
            Bitmap image = stroke.stampImages.get(i);
            // E.g. a target of 40 on an 80 px image gives 0.5.
            float scale = s[3] / image.getWidth();
            // Centres the image on the origin, then scales, rotates around that centre and moves
            // it to the stamp point. Each post call applies after the earlier ones, so this order
            // is needed.
            matrix.setTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
            matrix.postScale(scale, scale);
            matrix.postRotate(s[2]);
            matrix.postTranslate(s[0], s[1]);
            canvas.drawBitmap(image, matrix, paint);
        }
    }

    /** Replays the visible strokes into the cache. */
    void redraw() {
        // The cache is cleared first because the strokes are drawn over the existing pixels.
        cacheCanvas.drawPaint(clearPaint);
        for (Object stroke : undoneStrokes) {
            drawStroke(cacheCanvas, (Stroke) stroke);
        }
        needsRedraw = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheCanvas == null) {
            return;
        }
        if (needsRedraw) {
            redraw();
        }
        // The cache goes below and the live stroke above.
        canvas.drawBitmap(cacheBitmap, 0, 0, null);
        canvas.drawBitmap(strokeBitmap, 0, 0, null);
    }
}
