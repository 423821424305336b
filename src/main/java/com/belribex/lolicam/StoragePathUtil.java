/*
 * Picks per-app directories on external storage while it is mounted and falls back to internal
 * storage otherwise, so callers always get a directory.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps files: the app's external files / cache directories while external storage
 * is mounted, else its internal ones; the public root of external storage for user-visible output.
 */
public final class StoragePathUtil {

    public static File getStorageDir(Context context) {
        // getExternalFilesDir can still return null while storage is mounted, so the null check
        // also falls back to internal storage.
        File dir = mounted() ? context.getExternalFilesDir(null) : null;
        return dir != null ? dir : context.getFilesDir();
    }

    public static File getCacheDir(Context context) {
        // The same fallback applies to the cache: a null external cache directory falls back to
        // the internal one.
        File dir = mounted() ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Only builds the path; nothing here creates the temp folder.
     */
    public static String getTempDir(Context context) {
        return getCacheDir(context).getAbsolutePath() + "/temp";
    }

    public static String getRootPath(Context context) {
        return mounted() ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : context.getFilesDir().getAbsolutePath();
    }

    private static boolean mounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
