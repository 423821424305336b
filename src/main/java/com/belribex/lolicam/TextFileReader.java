/*
 * Loads the whole file into memory in one call and decodes it as UTF-8, so it suits small files;
 * every IOException, a missing file included, is turned into an empty string rather than thrown.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a whole text file as UTF-8; "" when it is missing or unreadable.
 */
public final class TextFileReader {
    private TextFileReader() {
    }

    public static String read(Context context, String absPath) {
        try {
            return new String(Files.readAllBytes(new File(absPath).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}
