/*
 * Tells whether external storage can be used, with the same test StoragePathUtil applies.
 */
package com.belribex.lolicam;

import android.os.Environment;

public final class StorageUtils {
    /** True while external storage is mounted read/write. */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
