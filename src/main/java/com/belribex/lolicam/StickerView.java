/*
 * Keeps one sticker's placement as a centre point, a scale, a rotation in degrees and a mirror
 * flag, and rebuilds a matrix from them whenever one changes. That same matrix draws the bitmap
 * and maps its corners for the frame and handles; inverted, it tests touches. On a press, touch
 * handling records the starting state. Moves then change the scale and rotation or the centre. On
 * release it posts delete, flip or redraw messages to the main-thread handler, or reports a tap to
 * the listener. The editor sets listener and callback after construction.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * One sticker on the editor canvas: the bitmap drawn through a matrix (centre, scale, rotation,
 * mirror), with a frame and three handles while selected (delete top-left, flip top-right,
 * rotate/scale bottom-right). The view fills its parent; touches outside the sticker pass on.
 */
public class StickerView extends View {
    /**
     * Results of hitTest, which are checked in this order: delete, flip, control, then the bitmap
     * itself.
     */
    public static final int HIT_NONE = 0, HIT_BODY = 1, HIT_DELETE = 2, HIT_FLIP = 3, HIT_CONTROL = 4;

    /** Sticker events reported to the editor. */
    public interface Listener {
        /**
         * Called on a tap on a text sticker that is already selected, with its current path.
         */
        void onStickerText(StickerView sticker, String path);

        void onStickerSelected(Object sticker);

        void onStickerEdit(Object sticker);

        /** The delete handle takes the sticker off the canvas. */
        void onStickerDeleted(StickerView sticker);
    }

    /** Re-renders the sticker bitmap for a new text. */
    public interface Callback {
        Bitmap render(String text);
    }

    private final String stickerId;
    public String path;
    public boolean isText;
    public Bitmap bitmap;
    public final Point centerPoint = new Point();
    /**
     * Multiplies the bitmap's own size, so 1 draws it at its pixel size.
     */
    public float scale;
    /**
     * In degrees, clockwise on screen, applied around the centre.
     */
    public float rotation;
    public boolean mirrored;
    public final PointF currentPoint = new PointF();
    /**
     * Screen position of the rotate/scale handle, refreshed by updateMatrix.
     */
    public final PointF controlPoint = new PointF();
    public float controlOffsetX, controlOffsetY;
    public final PointF lastPoint = new PointF();
    /**
     * reversed is true when the last move shrank the sticker.
     */
    public boolean deletePressed, flipPressed, resizePressed, reversed;
    public Listener listener;
    Callback callback;
    private final Matrix matrix = new Matrix();
    /**
     * Screen corners of the mapped bitmap as x,y pairs, in bitmap order: top-left, top-right,
     * bottom-right, bottom-left.
     */
    private final float[] corners = new float[8];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Both the touch radius and the drawn radius of each handle: 12 dp, for example 24 px at
     * density 2.
     */
    private final float handleRadius;
    private float downX, downY, startScale, startRotation, startAngle, startDistance;
    private boolean dragging, moved;

    /**
     * Delete, flip and the post-resize redraw run as messages on the main looper. They therefore
     * happen after onTouchEvent has returned, not while the view is still handling the touch.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 5 deletes: the listener hears of it before the view leaves its parent.
                // The bitmap reference is then dropped, so onDraw and hitTest stop treating the
                // view as a sticker.
                case 5:
                    if (listener != null) {
                        listener.onStickerDeleted(StickerView.this);
                    }
                    if (getParent() != null) {
                        ((ViewGroup) getParent()).removeView(StickerView.this);
                    }
                    bitmap = null;
                    break;
                // Message 71 toggles the mirror; message 7 only recomputes the matrix after a
                // resize gesture.
                case 71:
                    mirrored = !mirrored;
                    updateMatrix();
                    break;
                case 7:
                    updateMatrix();
                    break;
            }
        }
    };

    public StickerView(String stickerId, String path, Context context, Bitmap bitmap, int centerX, int centerY, float scale) {
        super(context);
        this.stickerId = stickerId;
        this.path = path;
        this.bitmap = bitmap;
        this.scale = scale;
        centerPoint.set(centerX, centerY);
        // Handle size and frame stroke both scale with screen density.
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        // Corners and control point are computed now, so hitTest works before the first draw.
        updateMatrix();
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    /**
     * Plain Euclidean distance: from (0,0) to (3,4) gives 5.
     */
    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /** Rebuilds the matrix and bounds at the given scale. */
    public void applyScale(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
        updateMatrix();
    }

    /** Sets a new text on a text sticker and re-renders it through the callback. */
    public void setText(String text) {
        // The path is rewritten before rendering. If the callback is absent or returns null, the
        // old bitmap stays, but the path already holds the new text.
        path = "text://" + text;
        if (callback != null) {
            Bitmap rendered = callback.render(text);
            if (rendered != null) {
                bitmap = rendered;
            }
        }
        updateMatrix();
    }

    /** A copy of the matrix that places the bitmap on the canvas. */
    public Matrix getStickerMatrix() {
        // Callers get a copy, so changing it does not move the sticker.
        return new Matrix(matrix);
    }

    void updateMatrix() {
        // The bitmap's centre is moved to the origin first, so scaling, mirroring and rotation all
        // happen around the sticker's centre; then it is moved to centerPoint. For example, a
        // 200×100 bitmap at scale 0.5 centred at (300,400) gets corners (250,375), (350,375),
        // (350,425) and (250,425).
        matrix.reset();
        // With no bitmap the matrix stays identity and the previous corners are kept.
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            matrix.postTranslate(-w / 2f, -h / 2f);
            matrix.postScale(mirrored ? -scale : scale, scale);
            matrix.postRotate(rotation);
            matrix.postTranslate(centerPoint.x, centerPoint.y);
            // The negative x scale swaps left and right: in the example above, when mirrored, the
            // bitmap's bottom-left corner lands at (350,425), which is why index 6 is then used.
            float[] src = {0, 0, w, 0, w, h, 0, h};
            matrix.mapPoints(corners, src);
            // The handle corners follow the mirror, so the control handle stays bottom-right.
            int c = mirrored ? 6 : 4;
            controlPoint.set(corners[c], corners[c + 1]);
        }
        invalidate();
    }

    /**
     * Corner 0 is the delete handle and corner 1 the flip handle. When mirrored, XOR 1 swaps
     * top-left and top-right, so each handle stays on the same side of the screen.
     */
    private float handleX(int corner) {
        return corners[(mirrored ? corner ^ 1 : corner) * 2];
    }

    private float handleY(int corner) {
        return corners[(mirrored ? corner ^ 1 : corner) * 2 + 1];
    }

    /** Which part of the sticker lies under (x, y); handles count only while selected. */
    public int hitTest(float x, float y) {
        if (bitmap == null) {
            return HIT_NONE;
        }
        // Handles are tested before the body, so a tap on a handle that overlaps the bitmap counts
        // as the handle.
        if (isSelected()) {
            if (distance(x, y, handleX(0), handleY(0)) <= handleRadius) return HIT_DELETE;
            if (distance(x, y, handleX(1), handleY(1)) <= handleRadius) return HIT_FLIP;
            if (distance(x, y, controlPoint.x, controlPoint.y) <= handleRadius) return HIT_CONTROL;
        }
        // The touch point is mapped back into bitmap pixels, so rotation and mirroring need no
        // special case. With the example matrix, (300,400) maps to (100,50), which lies inside a
        // 200×100 bitmap.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight() ? HIT_BODY : HIT_NONE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A deleted sticker draws nothing.
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!isSelected()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // Connects each corner to the next and the last back to the first, so the frame follows
        // the rotation.
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(handleX(0), handleY(0), handleRadius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(handleX(1), handleY(1), handleRadius, paint);
        paint.setColor(Color.GREEN);
        canvas.drawCircle(controlPoint.x, controlPoint.y, handleRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled sticker lets every touch pass through.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int hit = hitTest(x, y);
                // Returning false leaves the touch to the views underneath, so another sticker can
                // be picked.
                if (hit == HIT_NONE) {
                    return false;
                }
                downX = x;
                downY = y;
                moved = false;
                deletePressed = hit == HIT_DELETE;
                flipPressed = hit == HIT_FLIP;
                resizePressed = hit == HIT_CONTROL;
                dragging = hit == HIT_BODY;
                // These start values let each move compute scale and rotation relative to the
                // press, instead of adding up per event.
                controlOffsetX = x - controlPoint.x;
                controlOffsetY = y - controlPoint.y;
                lastPoint.set(x, y);
                startScale = scale;
                startRotation = rotation;
                startAngle = angle(x, y);
                startDistance = (float) distance(x, y, centerPoint.x, centerPoint.y);
                if (getParent() != null) {
                    // Stops parents from taking over the gesture once it has started on the
                    // sticker.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move beyond half the handle radius (12 px at density 2) turns a tap into a
                // drag, which disables the tap actions on release.
                if (distance(x, y, downX, downY) > handleRadius / 2) {
                    moved = true;
                }
                currentPoint.set(x, y);
                // The distance check avoids dividing by zero when the press landed exactly on the
                // centre. Scale follows the ratio of distances: pressing 100 px from the centre
                // and moving to 150 px turns scale 1 into 1.5. The angle swept around the centre
                // is added to the starting rotation.
                if (resizePressed && startDistance > 0) {
                    float newScale = startScale * (float) distance(x, y, centerPoint.x, centerPoint.y) / startDistance;
                    reversed = newScale < scale;
                    scale = newScale;
                    rotation = startRotation + angle(x, y) - startAngle;
                    updateMatrix();
                } else if (dragging) {
                    // Dragging moves the centre by the change since the last event, rounded
                    // because centerPoint holds ints.
                    centerPoint.offset(Math.round(x - lastPoint.x), Math.round(y - lastPoint.y));
                    updateMatrix();
                }
                lastPoint.set(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                // Delete and flip fire only for a tap, and a resize always ends with a redraw. A
                // tap on the body opens text editing for a selected text sticker; otherwise it
                // reports a selection.
                if (deletePressed && !moved) {
                    handler.sendEmptyMessage(5);
                } else if (flipPressed && !moved) {
                    handler.sendEmptyMessage(71);
                } else if (resizePressed) {
                    handler.sendEmptyMessage(7);
                } else if (dragging && !moved && listener != null) {
                    if (isText && isSelected()) {
                        listener.onStickerText(this, path);
                    } else {
                        listener.onStickerSelected(this);
                    }
                }
                // All gesture flags are cleared on up and on cancel, so the next press starts
                // fresh.
                deletePressed = flipPressed = resizePressed = dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                deletePressed = flipPressed = resizePressed = dragging = false;
                return true;
        }
        return false;
    }

    private float angle(float x, float y) {
        // atan2 of screen coordinates grows clockwise because y points down, which matches the
        // direction of postRotate in updateMatrix.
        return (float) Math.toDegrees(Math.atan2(y - centerPoint.y, x - centerPoint.x));
    }
}
