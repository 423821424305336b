/*
 * Builds the preview path inside the template folder and asks BitmapLoader for a bitmap sized to
 * 70 dp, converted to pixels for this screen.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;

/** Decodes the preview (thumb.png) of a local template folder, about 70 dp wide. */
public final class MubanBitmapLoader {
    private MubanBitmapLoader() {
    }

    public static Bitmap load(Context context, String templatePath) {
        return BitmapLoader.decode(context, templatePath + "/thumb.png", DensityUtil.dpToPx(context, 70.0f));
    }
}
