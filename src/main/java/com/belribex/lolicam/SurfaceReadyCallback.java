/*
 * When the filter pipeline's surface is ready and the editor is cropping or restoring, this builds
 * adjustment data from the editor and hands it to the listener if one is set.
 */
package com.belribex.lolicam;

import com.belribex.entity.AdjustmentData;

final class SurfaceReadyCallback implements FilterPipeline.SurfaceReadyListener {

    final EditorPage editor;

    SurfaceReadyCallback(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onReady() {
        if (editor.isCropping || editor.isRestoring) {
            // The data is built whenever either flag is set, even when no listener exists to
            // receive it.
            AdjustmentData data = EditorPage.buildAdjustmentData(editor);
            if (editor.editorListener != null) {
                editor.editorListener.onAdjustmentChanged(data);
            }
        }
    }
}
