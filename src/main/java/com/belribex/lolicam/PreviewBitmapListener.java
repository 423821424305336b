/*
 * Receives filter pipeline output and switches to the UI thread, where it stores the result as
 * previewBitmap and displays it.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;

final class PreviewBitmapListener implements FilterPipeline.ResultListener {

    final EditorPage editor;

    PreviewBitmapListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onResult(Bitmap bitmap) {
        editor.getActivity().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    editor.previewBitmap = bitmap;
                    // A null result still sets previewBitmap to null, but the display falls back
                    // to the unfiltered decoded bitmap.
                    editor.setPreviewBitmap(bitmap == null ? editor.decodedBitmap : bitmap);
                }
            });
    }
}
