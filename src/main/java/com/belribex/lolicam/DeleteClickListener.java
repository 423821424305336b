/*
 * The delete button works on the selected sticker: it posts message 5 to the sticker's handler,
 * clears its deletePressed flag and drops it from the editor's stickerViews list.
 */
package com.belribex.lolicam;

import android.view.View;

/**
 * 删除按钮点击监听器
 */
final class DeleteClickListener implements View.OnClickListener {

    final EditorPage editor;

    DeleteClickListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onClick(View view) {
        if (editor.currentSticker == null) {
            return;
        }
        StickerView sticker = editor.currentSticker;
        sticker.handler.sendEmptyMessage(5);
        sticker.deletePressed = false;
        // With the contains check, removal does nothing when the sticker was never listed.
        if (editor.stickerViews.contains(editor.currentSticker)) {
            editor.stickerViews.remove(editor.currentSticker);
        }
    }
}
