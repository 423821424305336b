/*
 * A non-empty property is returned at once; only an empty or missing one falls back to the mirror
 * file, and only when external storage is available.
 */
package com.belribex.lolicam;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a value kept under a System property, falling back to its mirror file
 * <external storage>/.SystemConfig/<name> (the property is gone after a restart, the file stays).
 */
public final class PropertyStore {
    public static String load(String name) {
        String value = System.getProperty(name);
        // Without storage the property is returned as it is, which may be null or empty.
        if (StringUtils.isNotEmpty(value) || !StorageUtils.isSdCardAvailable()) return value;
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
        try {
            // The whole file is the value, decoded as UTF-8, a trailing newline included; a
            // missing file or a read error gives null.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
