/*
 * Turns dp into whole pixels for the current display density.
 */
package com.belribex.lolicam;

import android.content.Context;

/**
 * dp to px conversion.
 */
public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 makes the int cast round to the nearest pixel: 10 dp at density 2.625 is
        // 26.25, plus 0.5 is 26.75, giving 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
