/*
 * Decodes images from files or assets in two passes: a bounds-only pass reads the size, and a
 * second pass decodes with a power-of-two sample size. The sample size is the largest one that
 * keeps both width and height at or above the requested size. Each pass opens a new stream, since
 * the first pass has already used its stream.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes local sticker thumbnails, about 100 dp wide. A path starting with "/" is a file, any
 * other path an asset (the bundled stickers).
 */
public final class BitmapLoader {
    private BitmapLoader() {
    }

    public static Bitmap load(Context context, String path) {
        // The target is 100 dp in px, for example 200 px at density 2.
        return decode(context, path, DensityUtil.dpToPx(context, 100.0f));
    }

    static InputStream open(Context context, String path) throws IOException {
        // A null path throws here rather than returning null.
        return path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path);
    }

    /** Decodes path, halving the size while it stays at least size wide; null when unreadable. */
    static Bitmap decode(Context context, String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        // Example: 800x600 with size 200. 400 and 300 are both at least 200, so sample becomes 2.
        // 600/4 = 150 is below 200, so it stops at 2 and the result is 400x300.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // If the first pass could not read a size, outWidth stays below size, sample stays 1, and
        // this pass returns BitmapFactory's null.
        try (InputStream in = open(context, path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
