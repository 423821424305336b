/*
 * exifDegrees turns the file's orientation tag into 0, 90, 180 or 270, and process rotates the
 * decoded bitmap by that much. The cache key carries the path, so results of different files are
 * cached apart.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

import java.io.IOException;

/**
 * Turns a decoded local photo upright by its file's EXIF orientation (use with the request's
 * rotation disabled, or the photo turns twice).
 */
public class PhotoPostprocessor extends BasePostprocessor {
    private final String path;

    public PhotoPostprocessor(String path) {
        this.path = path;
    }

    static int exifDegrees(String path) {
        try {
            // Only the three pure rotations give an angle; every other value, mirrored ones
            // included, and a missing tag give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file whose EXIF cannot be read is left as decoded.
            return 0;
        }
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory factory) {
        int degrees = exifDegrees(path);
        if (degrees == 0) {
            return super.process(source, factory);
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Example: a 4000x3000 source with 90 degrees becomes 3000x4000; the last argument asks
        // for filtered sampling.
        return factory.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // The key depends on the path only, so a file whose orientation changes under the same
        // path can get the cached result.
        return new SimpleCacheKey("exif:" + path);
    }
}
