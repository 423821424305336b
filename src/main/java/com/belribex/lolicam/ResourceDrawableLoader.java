/*
 * Caches one drawable per loader: the first load() call fetches it from resources, and every later
 * call returns that same instance.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads a drawable resource once, on first use.
 */
public class ResourceDrawableLoader {
    private final Context context;
    private final int drawableRes;
    private Drawable drawable;

    public ResourceDrawableLoader(Context context, int drawableRes) {
        // The application context is kept so the loader does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.drawableRes = drawableRes;
    }

    public Drawable load() {
        if (drawable == null) {
            drawable = context.getResources().getDrawable(drawableRes);
        }
        return drawable;
    }
}
