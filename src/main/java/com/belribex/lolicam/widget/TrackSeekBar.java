/*
 * Shared base for the drawn seek bars: it holds a progress clamped to min..100 and one Paint that
 * subclasses reuse, and derives the knob radius and grey track from the view height.
 */
package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Base of the drawn seek bars: a progress from min to 100 and a grey track; the knob radius is a quarter of the height. */
public abstract class TrackSeekBar extends View {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float progress;
    private final float min;

    TrackSeekBar(Context context, AttributeSet attrs, float min) {
        super(context, attrs);
        this.min = min;
    }

    public void setProgress(float progress) {
        // Every value passes this clamp: with min -100, -150 becomes -100 and 130 becomes 100.
        this.progress = Math.max(min, Math.min(100f, progress));
        invalidate();
    }

    float radius() {
        // Is 0 before layout, so anything sized from it is 0 until the view is measured.
        return getHeight() / 4f;
    }

    /** Draws the grey track from left to right at mid height. */
    void drawTrack(Canvas canvas, float left, float right) {
        // The stroke width stays on the shared paint after this call, so lines a subclass draws
        // later use it too.
        paint.setStrokeWidth(radius() / 3f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, getHeight() / 2f, right, getHeight() / 2f, paint);
    }
}
