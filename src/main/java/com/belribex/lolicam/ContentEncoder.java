/*
 * Turns text into single-line Base64 of its UTF-8 bytes; NO_WRAP leaves out line breaks, and null
 * text throws.
 */
package com.belribex.lolicam;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes free text for a form field: Base64 of its UTF-8 bytes. */
public final class ContentEncoder {
    private ContentEncoder() {
    }

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
