/*
 * Reads an image file's dimensions without decoding its pixels, then picks a power-of-two sample
 * size from them, so callers run decodeBounds first and pass its options to calculateSampleSize
 * before the real decode.
 */
package com.belribex.lolicam;

import android.graphics.BitmapFactory;

/**
 * Decode options for loading a photo at a bounded size.
 */
public final class BitmapOptionsHelper {

    /** Options holding the file's size, read without decoding its pixels. */
    public static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapDecoder.decode(path, options);
        return options;
    }

    /**
     * The power-of-two subsampling for a decode. boundLongSide: the longer side ends at most
     * maxPx (a full view); otherwise the shorter side stays at least maxPx (a thumbnail).
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int maxPx, boolean boundLongSide) {
        int longSide = Math.max(options.outWidth, options.outHeight);
        int shortSide = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        // A zero or negative limit means no subsampling.
        if (maxPx <= 0) {
            return sample;
        }
        if (boundLongSide) {
            // Example: a 4000x3000 photo with maxPx 1080 tries 4000, then 2000, then 1000, and
            // returns 4.
            while (longSide / sample > maxPx) {
                sample *= 2;
            }
        } else {
            // Doubles only while the next step still keeps the short side at least maxPx: a short
            // side of 3000 with maxPx 300 stops at 8 (375), since 16 would give 187.
            while (shortSide / (sample * 2) >= maxPx) {
                sample *= 2;
            }
        }
        return sample;
    }
}
