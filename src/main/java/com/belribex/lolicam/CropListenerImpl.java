/*
 * Forwards crop view events to the editor: mode changes go straight to EditorPage.setCropMode, and
 * scale changes reach applyCropScale only while the activity is alive.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.widget.cropper.CropImageView;

final class CropListenerImpl implements CropImageView.CropListener {

    final EditorPage editor;

    CropListenerImpl(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onCropModeChanged(boolean isCropped) {
        EditorPage.setCropMode(editor, isCropped);
    }

    @Override
    public final void onScaleChanged(float scale) {
        // Scale changes are dropped once the activity is gone or finishing, so applyCropScale
        // never runs against a closing screen.
        if (editor.getActivity() == null || editor.getActivity().isFinishing()) {
            return;
        }
        editor.applyCropScale(scale);
    }
}
