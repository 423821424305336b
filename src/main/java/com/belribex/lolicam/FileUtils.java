package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

/**
 * File system helpers.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Creates the directory and its parents. */
    public static void createDir(String path) throws IOException {
        File dir = new File(path);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + path);
        }
    }

    /** Deletes the directory with everything in it; a missing directory is left as it is. */
    public static void deleteDir(String path) throws IOException {
        delete(new File(path));
    }

    private static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    /**
     * Opens the file in another app. An empty mime type is taken from the file's extension.
     */
    public static void openFile(String path, Context context, String mimeType) {
        if (mimeType == null || mimeType.isEmpty()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null) {
                mimeType = "*/*";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
