// Stand-in for Umeng share's image media (com.umeng.socialize.media.UMImage), under the name the app uses.
package com.belribex.lolicam;

import android.content.Context;

import java.io.File;

public class ShareImage {
    public enum Compression { QUALITY }

    /** The image file; null for the app-icon thumbnail of a video share. */
    final File file;
    public Compression compression;

    public ShareImage(Context context, File file) {
        this.file = file;
    }

    public ShareImage(Context context) {
        this(context, null);
    }
}
