// Stand-in for Umeng share's image media.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/**
 * The real CompressStyle also offers SCALE.
 */
public class UMImage {
    public enum CompressStyle { QUALITY }

    /** The image file; null for the app-icon thumbnail of a video share. */
    final File file;
    public CompressStyle compressStyle;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public UMImage(Context context) {
        this(context, null);
    }
}
