/*
 * Runs on the UI thread once LoadImageTask has decoded an image. It stores the bitmap on the
 * editor and refreshes the preview, crop view and sticker preview from it, then asks StickerStore
 * to load any pending image and font.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;

final class ApplyDecodedBitmap implements Runnable {

    final LoadImageTask task;
    final Bitmap bitmap;

    ApplyDecodedBitmap(LoadImageTask loadTask, Bitmap decoded) {
        task = loadTask;
        bitmap = decoded;
    }

    @Override
    public final void run() {
        // It returns early when the editor has no activity or the activity is finishing, because
        // every later step touches the editor's views.
        if (task.editor.getActivity() == null || task.editor.getActivity().isFinishing()) {
            return;
        }
        
        task.editor.decodedBitmap = bitmap;
        task.editor.refreshPreview();
        task.editor.cropView.setBitmap(task.editor.decodedBitmap);
        task.editor.cropView.refresh();
        
        EditorPage.updateStickerPreview(task.editor, task.editor.decodedBitmap);
        
        // Loading the image needs both path and name to be non-null and non-empty, while loading
        // the font needs only a non-empty path.
        if (task.editor.imagePath != null && task.editor.imageName != null &&
            !task.editor.imagePath.isEmpty() && !task.editor.imageName.isEmpty()) {
            StickerStore.loadImage(task.editor.getActivity(), task.editor.imageName, task.editor.imagePath);
        }
        
        if (task.editor.fontPath != null && !task.editor.fontPath.isEmpty()) {
            StickerStore.loadFont(task.editor.getActivity(), task.editor.fontPath, task.editor.fontName);
        }
    }
}
