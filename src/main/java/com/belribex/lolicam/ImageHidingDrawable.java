/*
 * Fades a drawable from full alpha to zero over a fixed time counted from its first draw. It keeps
 * the animation going by calling invalidateSelf each frame, and fires the listener once when the
 * fade ends. Each draw asks the loader for the drawable again, so the loader decides which
 * instance is painted.
 */
package com.belribex.lolicam;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Draws the loader's drawable and fades it out over FADE_MS from its first draw, then tells
 * hideListener once.
 */
public class ImageHidingDrawable extends Drawable {
    static final long FADE_MS = 300;

    public interface HideListener {
        void onImageHidden();
    }

    private final ResourceDrawableLoader loader;
    public HideListener hideListener;
    /**
     * -1 means not drawn yet; the first draw stamps the clock here.
     */
    private long startTime = -1;
    private boolean hidden;

    public ImageHidingDrawable(ResourceDrawableLoader loader) {
        this.loader = loader;
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        // Fraction of alpha left, for example 150 ms after the first draw: 1 - 150/300 = 0.5,
        // painted at alpha 127.
        float left = 1f - (now - startTime) / (float) FADE_MS;
        if (left <= 0) {
            if (!hidden) {
                hidden = true;
                if (hideListener != null) {
                    hideListener.onImageHidden();
                }
            }
            // After the fade nothing is drawn and no invalidate is requested, so the frame loop
            // stops.
            return;
        }
        Drawable drawable = loader.load();
        drawable.setBounds(getBounds());
        drawable.setAlpha((int) (255 * left));
        drawable.draw(canvas);
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
