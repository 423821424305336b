/*
 * Draws a five-step bling selector on TrackSeekBar's track and progress. onTouchEvent snaps a
 * finger lift to the nearest step, stores it through setProgress and tells the listener; onDraw
 * then lights every step up to that value.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The bling bar: five step buttons for 0, 25, 50, 75 and 100 along a track. Tapping a step
 * selects it and reports its value.
 */
public class BlingSeekBar extends TrackSeekBar {
    static final int STEPS = 5;

    public interface OnBlingChangeListener {
        void onBlingChanged(int progress);
    }

    private OnBlingChangeListener listener;

    public BlingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0f);
    }

    public void setOnSeekBtnClick(OnBlingChangeListener listener) {
        this.listener = listener;
    }

    private float stepX(int i) {
        float r = radius();
        // The steps sit evenly between the two knob radii: at width 200 and height 40, r is 10, so
        // step 2 lies at 10 + 180 * 2 / 4 = 100.
        return r + (getWidth() - 2 * r) * i / (STEPS - 1);
    }

    /** The value of the step nearest to x. */
    int stepAt(float x) {
        // A tie keeps the lower step, since only a strictly closer step replaces nearest.
        int nearest = 0;
        for (int i = 1; i < STEPS; i++) {
            if (Math.abs(stepX(i) - x) < Math.abs(stepX(nearest) - x)) {
                nearest = i;
            }
        }
        // Turns a step index into its value, e.g. 3 * 100 / 4 = 75.
        return nearest * 100 / (STEPS - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift counts; down and move events are consumed by returning true but change
        // nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int value = stepAt(event.getX());
            setProgress(value);
            if (listener != null) {
                listener.onBlingChanged(value);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius(), cy = getHeight() / 2f;
        drawTrack(canvas, stepX(0), stepX(STEPS - 1));
        for (int i = 0; i < STEPS; i++) {
            // Step 0 lights only when progress is above 0, so a value of 0 shows every step grey.
            boolean on = i * 100 / (STEPS - 1) <= progress && progress > 0;
            paint.setColor(on ? Color.rgb(255, 193, 7) : Color.GRAY);
            // The step equal to the rounded progress gets the full radius; the others get half.
            canvas.drawCircle(stepX(i), cy, i * 100 / (STEPS - 1) == Math.round(progress) ? r : r / 2f, paint);
        }
    }
}
