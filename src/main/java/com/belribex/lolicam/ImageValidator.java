/*
 * Checks a path by decoding only the image bounds, so no pixels are loaded. It can also show a
 * toast when the check fails.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.belribex.macaronpink.R;

import java.io.File;

/**
 * Tells whether a path names an image file that can be decoded.
 */
public final class ImageValidator {
    private ImageValidator() {
    }

    public static boolean isValid(Context context, String path, boolean showToast) {
        boolean valid = false;
        // A null path, a missing file or a directory fails without any decode attempt.
        if (path != null && new File(path).isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // A file that BitmapFactory can't read leaves the bounds non-positive, so non-image or
            // corrupt files count as invalid.
            valid = options.outWidth > 0 && options.outHeight > 0;
        }
        if (!valid && showToast) {
            Toast.makeText(context, R.string.image_invalid, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }
}
