/*
 * Decodes the image at path off the UI thread. It picks a size limit from the heap ceiling, reads
 * only the bounds, computes a sample size from them, decodes the full image, then posts
 * ApplyDecodedBitmap to the UI thread.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

final class LoadImageTask implements Runnable {

    final EditorPage editor;
    final String path;

    LoadImageTask(EditorPage editorPage, String imagePath) {
        editor = editorPage;
        path = imagePath;
    }

    @Override
    public final void run() {
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        Log.e("Memory", "maxMemory: " + maxMemory);
        
        // Heaps of 64 MB or less get a 512 limit and larger ones get 1024, so a 256 MB heap gives
        // 1024.
        int maxSize = maxMemory <= 64 ? 512 : 1024;
        
        BitmapFactory.Options options = BitmapOptionsHelper.decodeBounds(path);
        options.inSampleSize = BitmapOptionsHelper.calculateSampleSize(options, maxSize, true);
        // Bounds-only decoding has to be switched off here, or the decode below would return no
        // pixels.
        options.inJustDecodeBounds = false;
        
        Bitmap bitmap = BitmapDecoder.decode(path, options);
        editor.getActivity().runOnUiThread(new ApplyDecodedBitmap(this, bitmap));
    }
}
