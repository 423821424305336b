package com.belribex.lolicam.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The bling bar: five step buttons for 0, 25, 50, 75 and 100 along a track. Tapping a step
 * selects it and reports its value.
 */
public class BlingSeekBar extends View {
    static final int STEPS = 5;

    public interface OnBlingChangeListener {
        void onBlingChanged(int progress);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private OnBlingChangeListener listener;

    public BlingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setOnSeekBtnClick(OnBlingChangeListener listener) {
        this.listener = listener;
    }

    private float stepX(int i) {
        float r = getHeight() / 4f;
        return r + (getWidth() - 2 * r) * i / (STEPS - 1);
    }

    /** The value of the step nearest to x. */
    int stepAt(float x) {
        int nearest = 0;
        for (int i = 1; i < STEPS; i++) {
            if (Math.abs(stepX(i) - x) < Math.abs(stepX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest * 100 / (STEPS - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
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
        float r = getHeight() / 4f, cy = getHeight() / 2f;
        paint.setStrokeWidth(r / 3f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(stepX(0), cy, stepX(STEPS - 1), cy, paint);
        for (int i = 0; i < STEPS; i++) {
            boolean on = i * 100 / (STEPS - 1) <= progress && progress > 0;
            paint.setColor(on ? Color.rgb(255, 193, 7) : Color.GRAY);
            canvas.drawCircle(stepX(i), cy, i * 100 / (STEPS - 1) == Math.round(progress) ? r : r / 2f, paint);
        }
    }
}
