/*
 * Maps touches on a track to a value from -100 to 100, with 0 in the middle. valueAt converts x,
 * TrackSeekBar's setProgress clamps and stores the value, and onDraw paints a bar from the centre
 * to the thumb.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A seek bar from -100 to 100 with its zero point in the middle; the stretch between zero and
 * the thumb is highlighted. Dragging reports each new value.
 */
public class StartPointSeekBar extends TrackSeekBar {

    public interface OnStartPointChangeListener {
        void onStartPointChanged(float progress);
    }

    private OnStartPointChangeListener listener;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, -100f);
    }

    public void setOnSeekBarChangeListener(OnStartPointChangeListener listener) {
        this.listener = listener;
    }

    /** The value at x on the track. */
    float valueAt(float x) {
        float left = radius(), width = getWidth() - 2 * radius();
        // Left edge gives -100, centre 0, right edge 100. With width 240 and height 40, r is 10
        // and the track is 220 wide, so x 175 gives 165 / 220 * 200 - 100 = 50. A track width of 0
        // or less returns 0, so there is no division by zero.
        return width <= 0 ? 0 : Math.max(-100f, Math.min(100f, (x - left) / width * 200f - 100f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Down, move and up all set and report a value, so the listener hears every step of a
        // drag; other actions go to View.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            setProgress(valueAt(event.getX()));
            if (listener != null) {
                // Reports the stored, clamped progress.
                listener.onStartPointChanged(progress);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), cy = getHeight() / 2f, left = r, right = getWidth() - r;
        // For progress -50 on that 240 by 40 view: centre 120, half length 110, thumb at 120 - 55
        // = 65.
        float center = (left + right) / 2f, thumb = center + (right - left) / 2f * progress / 100f;
        drawTrack(canvas, left, right);
        paint.setColor(Color.rgb(255, 64, 129));
        // The bar runs from the centre to the thumb on either side and keeps the stroke width
        // drawTrack left on the shared paint.
        canvas.drawLine(center, cy, thumb, cy, paint);
        canvas.drawCircle(thumb, cy, r, paint);
    }
}
