/*
 * Decodes an image file from a path through a stream, returning null for a null path, a read
 * failure or out of memory; BitmapFactory itself returns null when the data is not an image.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image file through a stream; null when the file is missing or not an image.
 */
public final class BitmapDecoder {

    public static Bitmap decode(String path, BitmapFactory.Options options) {
        if (path == null) {
            return null;
        }
        // The stream is closed by try-with-resources after decoding.
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }
}
