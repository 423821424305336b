/*
 * The cancel button hides the editor's panel. It reports onPanelToggled(true) only when the
 * current sticker is a StickerView and a listener is set.
 */
package com.belribex.lolicam;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    final EditorPage editor;

    CancelClickListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onClick(View view) {
        editor.hidePanel();
        if (EditorPage.isStickerView(editor.currentSticker) && editor.editorListener != null) {
            editor.editorListener.onPanelToggled(true);
        }
    }
}
