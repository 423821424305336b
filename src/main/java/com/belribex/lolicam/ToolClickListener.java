/*
 * The tool button toggles the editing panel. With a sticker selected and the bottom panel visible,
 * it reports onPanelToggled(true) and hides the panel. Otherwise it reports false when a sticker
 * is selected and calls toggleEditor.
 */
package com.belribex.lolicam;

import android.view.View;

final class ToolClickListener implements View.OnClickListener {

    final EditorPage editor;

    ToolClickListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onClick(View view) {
        if (EditorPage.isStickerView(editor.currentSticker) && editor.bottomPanel.getVisibility() == View.VISIBLE) {
            if (editor.editorListener != null) {
                editor.editorListener.onPanelToggled(true);
            }
            editor.hidePanel();
            return;
        }
        // When no StickerView is selected, toggleEditor runs without any listener call.
        if (EditorPage.isStickerView(editor.currentSticker) && editor.editorListener != null) {
            editor.editorListener.onPanelToggled(false);
        }
        editor.toggleEditor();
    }
}
