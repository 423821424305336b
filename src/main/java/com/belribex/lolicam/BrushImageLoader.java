/*
 * Opens a named image under assets b/ and decodes it to a Bitmap, returning null when there is no
 * name or the asset cannot be opened.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a brush image from the asset folder b/, where the brush thumbnails live too.
 */
public final class BrushImageLoader {
    private BrushImageLoader() {
    }

    public static Bitmap load(Context context, String imageName) {
        if (imageName == null || imageName.isEmpty()) {
            return null;
        }
        // The try-with-resources closes the asset stream once decoding ends.
        try (InputStream in = context.getAssets().open("b/" + imageName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
