/*
 * Starts any Animatable drawable on an image view; drawables that aren't Animatable are left as
 * they are.
 */
package com.belribex.lolicam;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Plays frame animations (animation-list drawables) on image views.
 */
public final class ImageViewAnimator {
    private ImageViewAnimator() {
    }

    /** Gives the view the drawable and plays it. */
    public static void start(ImageView view, int drawableRes) {
        view.setImageResource(drawableRes);
        start(view);
    }

    /** Plays the view's drawable again from its first frame. */
    public static void start(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            // A running animation ignores start, so it is stopped first; without this, a second
            // call would leave it mid-play.
            animatable.stop();
            animatable.start();
        }
    }
}
