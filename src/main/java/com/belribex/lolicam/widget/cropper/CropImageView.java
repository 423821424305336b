/*
 * Draws the crop box over the photo and edits it by touch, in view coordinates. fitBox sizes the
 * largest centred box of ratioWidth:ratioHeight and runs on layout, on setCropSize and on refresh.
 * On finger down, onTouchEvent picks which edges to drag or the whole box, and drag then moves or
 * resizes the box, clamped to the view and a minimum size. A second finger turns the gesture into
 * a pinch whose span changes go to the listener. Callers read the result with getCropRect, or call
 * getCropSize and then read cropWidth and cropHeight.
 */
package com.belribex.lolicam.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop overlay over the photo: the area outside the crop box is dimmed, the box has a border,
 * a thirds grid and corner handles. Dragging a corner or edge resizes the box (keeping the ratio
 * while locked), dragging inside moves it, a pinch reports its scale changes to the listener.
 */
public class CropImageView extends View {

    public interface CropListener {
        void onCropModeChanged(boolean cropMode);

        void onScaleChanged(float scale);
    }

    /** The box keeps ratioWidth:ratioHeight while locked. */
    public boolean locked;
    /**
     * Output of getCropSize in rounded pixels; stale until it is called again.
     */
    public int cropWidth, cropHeight;
    /**
     * Told when a box drag starts and of pinch scale steps; may be null.
     */
    public CropListener listener;
    /**
     * Crop box in view pixels; drag keeps it inside the view.
     */
    final RectF box = new RectF();
    /**
     * Only its size is used, by refresh, to take the photo's ratio.
     */
    private Bitmap bitmap;
    /**
     * Only the quotient matters, so 32 x 18 and 16 x 9 give the same box.
     */
    private float ratioWidth = 1, ratioHeight = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * touchSlop (24 dp) is how close a finger must be to an edge to grab it, and sets the corner
     * dot radius; minSize (48 dp) is the smallest side an edge drag allows.
     */
    private final float touchSlop, minSize;
    /**
     * A bit set of LEFT, TOP, RIGHT and BOTTOM chosen at finger down, or MOVE alone for the whole
     * box; 0 means nothing is dragged.
     */
    private int dragEdges;
    /**
     * lastX and lastY are the previous finger position, since drags apply the change since the
     * last move; startSpan is the previous pinch span.
     */
    private float lastX, lastY, startSpan;
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        minSize = 48 * density;
    }

    public void setFixedAspectRatio(boolean fixed) {
        // Affects later drags and refresh only; the box is not refitted here.
        locked = fixed;
    }

    /** Sets the ratio (in any units, e.g. 32 x 18) and fits the largest such box, centred. */
    public void setCropSize(int ratioW, int ratioH) {
        ratioWidth = ratioW;
        ratioHeight = ratioH;
        // Before layout fitBox does nothing, so the new ratio waits for onSizeChanged.
        fitBox();
    }

    /** Fills cropWidth and cropHeight from the current box. */
    public void getCropSize() {
        // Rounds the box's pixel size: a 300.6 x 168.4 box gives 301 x 168.
        cropWidth = Math.round(box.width());
        cropHeight = Math.round(box.height());
    }

    /** The crop box in view coordinates (a copy). */
    public RectF getCropRect() {
        return new RectF(box);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Starts again from a box over the whole photo area. */
    public void refresh() {
        // While locked, or with no bitmap, the current ratio stays; otherwise the bitmap's is
        // used, e.g. 4000 x 3000 gives 4:3.
        if (bitmap != null && !locked) {
            ratioWidth = bitmap.getWidth();
            ratioHeight = bitmap.getHeight();
        }
        fitBox();
    }

    private void fitBox() {
        float w = getWidth(), h = getHeight();
        // With no size yet there is nothing to fit; onSizeChanged calls again after layout.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Tries the full width first and falls back to the full height when that is too tall. In a
        // 1080 x 1200 view, 16:9 gives 1080 x 607.5 with top 296.25, while 1:2 would need 2160 in
        // height, so it becomes 600 x 1200.
        float boxW = w, boxH = w * ratioHeight / ratioWidth;
        if (boxH > h) {
            boxH = h;
            boxW = h * ratioWidth / ratioHeight;
        }
        box.set((w - boxW) / 2, (h - boxH) / 2, (w + boxW) / 2, (h + boxH) / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every resize refits the box, which drops the user's edits.
        fitBox();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four rectangles dim the areas above, below, left and right of the box, leaving the box
        // itself clear.
        canvas.drawRect(0, 0, getWidth(), box.top, paint);
        canvas.drawRect(0, box.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, box.top, box.left, box.bottom, paint);
        canvas.drawRect(box.right, box.top, getWidth(), box.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(box, paint);
        paint.setStrokeWidth(1);
        // Two lines each way split the box into thirds.
        for (int i = 1; i < 3; i++) {
            float x = box.left + box.width() * i / 3, y = box.top + box.height() * i / 3;
            canvas.drawLine(x, box.top, x, box.bottom, paint);
            canvas.drawLine(box.left, y, box.right, y, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // Corner dots with a quarter of the grab distance as radius, i.e. 6 dp.
        float r = touchSlop / 4;
        canvas.drawCircle(box.left, box.top, r, paint);
        canvas.drawCircle(box.right, box.top, r, paint);
        canvas.drawCircle(box.left, box.bottom, r, paint);
        canvas.drawCircle(box.right, box.bottom, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch for views beneath this overlay.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragEdges = 0;
                // Each test checks one axis only, so near a corner both bits are set, e.g. LEFT |
                // TOP drags the top-left corner, and a touch near an edge's line counts even past
                // the box's other sides. Left and top are checked first and win when both sides
                // are in reach.
                if (Math.abs(x - box.left) < touchSlop) dragEdges |= LEFT;
                else if (Math.abs(x - box.right) < touchSlop) dragEdges |= RIGHT;
                if (Math.abs(y - box.top) < touchSlop) dragEdges |= TOP;
                else if (Math.abs(y - box.bottom) < touchSlop) dragEdges |= BOTTOM;
                // A touch inside the box but away from every edge moves the whole box; a touch out
                // of every reach returns false, so the gesture goes elsewhere.
                if (dragEdges == 0 && box.contains(x, y)) dragEdges = MOVE;
                if (dragEdges == 0) {
                    return false;
                }
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onCropModeChanged(true);
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any box drag, so from here moves are treated as a pinch.
                startSpan = BgImageView.span(event);
                dragEdges = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Each report is the change since the last one.
                    float span = BgImageView.span(event);
                    // Example: spans 100, 110 and then 121 report 1.1 twice, whose product 1.21 is
                    // the whole pinch. The check on startSpan skips the report while it is 0, so
                    // there is no division by zero.
                    if (startSpan > 0 && listener != null) {
                        listener.onScaleChanged(span / startSpan);
                    }
                    startSpan = span;
                    return true;
                }
                // Applies only the change since the last move.
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            default:
                return true;
        }
    }

    /** Moves the box or the dragged edges by (dx, dy) within the view. */
    void drag(float dx, float dy) {
        if (dragEdges == MOVE) {
            // Clamps the offset so the box stops at the view edges: with box.left at 20, a dx of
            // -50 becomes -20.
            dx = Math.max(-box.left, Math.min(dx, getWidth() - box.right));
            dy = Math.max(-box.top, Math.min(dy, getHeight() - box.bottom));
            box.offset(dx, dy);
            invalidate();
            return;
        }
        // Edits a copy so that a locked result leaving the view can be dropped whole.
        RectF next = new RectF(box);
        // Each edge stays within the view and at least minSize from its opposite edge: with
        // minSize 144 and right at 500, left can move no further right than 356.
        if ((dragEdges & LEFT) != 0) next.left = Math.max(0, Math.min(next.left + dx, next.right - minSize));
        if ((dragEdges & RIGHT) != 0) next.right = Math.min(getWidth(), Math.max(next.right + dx, next.left + minSize));
        if ((dragEdges & TOP) != 0) next.top = Math.max(0, Math.min(next.top + dy, next.bottom - minSize));
        if ((dragEdges & BOTTOM) != 0) next.bottom = Math.min(getHeight(), Math.max(next.bottom + dy, next.top + minSize));
        if (locked) {
            // The height follows the width; a box that would leave the view keeps its old size.
            float h = next.width() * ratioHeight / ratioWidth;
            // With ratio 16:9 and a 320-wide result, h is 180, measured up from the bottom when
            // TOP is dragged and down from the top otherwise. Dragging only the top or bottom
            // leaves the width unchanged, so the height comes back to the same value.
            if ((dragEdges & TOP) != 0) next.top = next.bottom - h;
            else next.bottom = next.top + h;
            if (next.top < 0 || next.bottom > getHeight()) {
                return;
            }
        }
        box.set(next);
        invalidate();
    }
}
