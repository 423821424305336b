package com.belribex.lolicam;

import android.view.View;

import com.belribex.lolicam.text.entity.StyleTextBean;
import com.belribex.lolicam.text.entity.TextBean;
import com.belribex.macaronpink.R;

/**
 * 文字贴纸监听器
 */
final class TextStickerListener extends EditorPage.StickerListener {
    final EditorPage editor;
    final StickerItem item;

    TextStickerListener(EditorPage editorPage, StickerItem stickerItem) {
        // StickerListener is an inner class of EditorPage, so its constructor needs an enclosing
        // instance, and editorPage.super() supplies it.
        editorPage.super();
        editor = editorPage;
        item = stickerItem;
    }

    @Override
    public final void onStickerText(StickerView sticker, String s) {
        String text = EditorPage.textFromPath(s);
        
        TextEditDialog.Callback callback = new TextEditDialog.Callback() {
            @Override
            public final void onConfirm(String textContent) {
                // Null or empty input falls back to a string resource, so the sticker is never
                // rendered from empty text.
                if (textContent == null || textContent.isEmpty()) {
                    textContent = editor.getActivity().getString(R.string.gd);
                }
                String stickerId = sticker.getStickerId();
                // The sticker id has to parse as a decimal integer, or parseInt throws; the parsed
                // value then indexes styleTextBeans.
                int id = Integer.parseInt(stickerId);
                StyleTextBean style = (StyleTextBean) editor.styleTextBeans.get(id);
                android.graphics.Bitmap bitmap = EditorPage.renderStyleText(editor, style, textContent);
                sticker.bitmap = bitmap;
                sticker.path = "text://" + textContent;
                sticker.postInvalidate();
            }
        };
        
        TextEditDialog dialog = new TextEditDialog(editor.getActivity());
        dialog.text = text;
        dialog.style = item.getConfig().style;
        dialog.item = item;
        dialog.callback = callback;
        dialog.show();
    }

    @Override
    public final void onStickerSelected(Object obj) {
        if (editor.editorListener == null || !EditorPage.isStickerView(obj)) {
            return;
        }
        
        StickerView sticker = (StickerView) obj;
        // clearEditing runs before the snapshot fields below are overwritten.
        EditorPage.clearEditing(editor);
        
        // savedText is the value that onStickerEdit later compares the current text against.
        editor.savedText = EditorPage.textFromPath(sticker.path);
        editor.stickerId = sticker.getStickerId();
        editor.stickerX = sticker.centerPoint.x;
        editor.stickerY = sticker.centerPoint.y;
        editor.stickerScale = sticker.scale;
        editor.stickerRotation = sticker.rotation;
        
        editor.editorListener.onStickerSelected(sticker);
    }

    @Override
    public final void onStickerEdit(Object obj) {
        if (!EditorPage.isStickerView(obj)) {
            return;
        }
        
        StickerView sticker = (StickerView) obj;
        String currentText = EditorPage.textFromPath(sticker.path);
        
        int id = Integer.parseInt(sticker.getStickerId());
        TextBean textBean = (TextBean) editor.textBeans.get(id);
        
        // For example, with savedText "Hi", bean word "Hello" and current text "Hey", the prompt
        // appears, while a current text of "Hi" is applied directly. With a null bean, only a
        // mismatch with savedText is needed.
        if (!currentText.equals(editor.savedText)
                && (textBean == null || !currentText.equals(textBean.getWord().getText()))) {
            ConfirmDialog dialog = new ConfirmDialog(
                    editor.getActivity(),
                    editor.getActivity().getString(R.string.gg),
                    editor.getActivity().getString(R.string.gf),
                    editor.getActivity().getString(R.string.ge));
            dialog.confirmListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    EditorPage.applyTextEdit(editor, obj);
                }
            };
            dialog.show();
            return;
        }
        
        EditorPage.applyTextEdit(editor, obj);
    }
}
