/*
 * The flip button works on the selected sticker: it posts message 71 to the sticker's handler and
 * clears flipPressed, and does nothing when no sticker is selected.
 */
package com.belribex.lolicam;

import android.view.View;

final class FlipClickListener implements View.OnClickListener {

    final EditorPage editor;

    FlipClickListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onClick(View view) {
        if (editor.currentSticker == null) {
            return;
        }
        StickerView sticker = editor.currentSticker;
        sticker.handler.sendEmptyMessage(71);
        sticker.flipPressed = false;
    }
}
