/*
 * Keeps the tip's view, window and layout params in public fields that its owner fills in.
 * updatePosition only rewrites the params; the owner must still apply them to the window for the
 * tip to move.
 */
package com.belribex.lolicam;

import android.animation.AnimatorSet;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The value tip floating over a seek bar's thumb in its own window while the bar is dragged.
 */
public final class SeekTipOverlay {
    public TextView textView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public AnimatorSet animator;

    /** Places the tip centred over the thumb at progress, just above the bar. */
    public void updatePosition(SeekBar seekBar, int progress) {
        int[] location = new int[2];
        seekBar.getLocationOnScreen(location);
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // Integer math multiplies before dividing, so the result does not truncate to 0. For
        // example, with width 500, 20px padding on each side, max 100 and progress 50: track 460
        // gives 20 + 230 past the bar's left edge. A max of 0 pins the tip to the start of the
        // track.
        int thumbX = location[0] + seekBar.getPaddingLeft() + (seekBar.getMax() == 0 ? 0 : track * progress / seekBar.getMax());
        int size = DensityUtil.dpToPx(seekBar.getContext(), 32);
        layoutParams.width = size;
        layoutParams.height = size;
        layoutParams.x = thumbX - size / 2;
        // y is the tip's top edge, placed one tip size plus a 4dp gap above the top of the bar on
        // screen.
        layoutParams.y = location[1] - size - DensityUtil.dpToPx(seekBar.getContext(), 4);
    }
}
