/*
 * Shows a photo under a fit-centre matrix and lets the user move and zoom it. resetMatrix computes
 * the fit from the bitmap and view sizes, which setImageBitmap and onSizeChanged both refresh. A
 * gesture snapshots imageMatrix into savedMatrix at each finger down, then rebuilds imageMatrix
 * from that snapshot on every move, panning by the offset from the first touch or scaling by the
 * ratio of finger spans. A release with no second finger and no travel past touchSlop counts as a
 * tap.
 */
package com.belribex.lolicam.widget.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo under the crop overlay, drawn through imageMatrix: one finger pans, two fingers zoom
 * about their midpoint, a tap reports onBackgroundClick. reset() returns to the fitted matrix.
 */
public class BgImageView extends ImageView {

    public interface BgListener {
        void onBackgroundClick();
    }

    /**
     * The matrix currently shown; every change in this class is followed by
     * setImageMatrix(imageMatrix).
     */
    public final Matrix imageMatrix = new Matrix();
    /**
     * The fit-centre matrix from the last reset; gestures never change it.
     */
    public final Matrix baseMatrix = new Matrix();
    /**
     * Snapshot of imageMatrix taken when a finger goes down; each move starts again from it
     * instead of adding up.
     */
    public final Matrix savedMatrix = new Matrix();
    /**
     * Sizes in pixels; 0 until a bitmap is set and the view is laid out, and while any is 0
     * resetMatrix leaves an identity matrix.
     */
    public int viewWidth, viewHeight, imageWidth, imageHeight;
    /**
     * Midpoint of the two fingers when the second lands; it stays fixed for the pinch.
     */
    public final PointF scalePivot = new PointF();
    /**
     * Where the first finger went down; pan offsets are measured from here.
     */
    public final PointF translatePivot = new PointF();
    public BgListener listener;
    /**
     * Is 0 during a one-finger gesture. When a second finger lands it becomes the finger distance,
     * which switches moves from panning to zooming until the next first touch.
     */
    private float startSpan;
    /**
     * Becomes true once a finger travels past touchSlop or a second finger lands; either one
     * blocks the tap.
     */
    private boolean moved;
    private final float touchSlop;

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // 8 dp in pixels, e.g. 24 px at density 3.
        touchSlop = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap leaves both sizes 0, so the fit falls back to the identity matrix.
        imageWidth = bm == null ? 0 : bm.getWidth();
        imageHeight = bm == null ? 0 : bm.getHeight();
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Refits for the new size, which discards any pan or zoom.
        reset();
    }

    /** Back to the fitted base matrix. */
    public void reset() {
        imageMatrix.reset();
        resetMatrix(baseMatrix);
    }

    /** Computes the fit-centre matrix into base and applies it. */
    public void resetMatrix(Matrix base) {
        base.reset();
        if (imageWidth > 0 && imageHeight > 0 && viewWidth > 0 && viewHeight > 0) {
            // Picks the smaller scale so the whole image fits: a 2000 x 1000 image in a 1080 x
            // 1920 view gets min(0.54, 1.92) = 0.54, giving 1080 x 540 moved down by (1920 - 540)
            // / 2 = 690.
            float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
            base.postScale(scale, scale);
            base.postTranslate((viewWidth - imageWidth * scale) / 2, (viewHeight - imageHeight * scale) / 2);
        }
        imageMatrix.set(base);
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Snapshot and start point for a possible pan; startSpan 0 marks a one-finger
                // gesture.
                savedMatrix.set(imageMatrix);
                translatePivot.set(event.getX(), event.getY());
                startSpan = 0;
                moved = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Resnapshots so the zoom starts from the matrix as it stands now, including any
                // pan so far.
                savedMatrix.set(imageMatrix);
                startSpan = span(event);
                scalePivot.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                moved = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offsets run from the first touch, not the last move, because imageMatrix is
                // rebuilt from savedMatrix each time.
                float dx = event.getX() - translatePivot.x, dy = event.getY() - translatePivot.y;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                imageMatrix.set(savedMatrix);
                // Scale is the current span over the starting span: fingers 100 px apart that
                // spread to 150 zoom by 1.5 about scalePivot.
                if (event.getPointerCount() > 1 && startSpan > 0) {
                    float scale = span(event) / startSpan;
                    imageMatrix.postScale(scale, scale, scalePivot.x, scalePivot.y);
                } else if (startSpan == 0) {
                    // Runs only while no second finger has landed in this gesture.
                    imageMatrix.postTranslate(dx, dy);
                }
                setImageMatrix(imageMatrix);
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture with no travel past touchSlop and no second finger counts as a
                // tap.
                if (!moved && listener != null) {
                    listener.onBackgroundClick();
                }
                return true;
            default:
                // Other actions, such as one finger of two lifting, are consumed without change.
                return true;
        }
    }

    /** The distance between the first two fingers. */
    static float span(MotionEvent event) {
        // Straight-line distance: fingers at (0, 0) and (30, 40) are 50 apart.
        float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
