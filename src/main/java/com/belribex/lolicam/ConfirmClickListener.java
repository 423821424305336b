/*
 * The confirm button ends a panel session: it turns scrawling off, applies the held page layout,
 * hides all panels, notifies the listener the way cancel does, and finally hides the bottom panel.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {

    final EditorPage editor;

    ConfirmClickListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    @SuppressLint("NewApi")
    public final void onClick(View view) {
        // The scrawl fragment and page holder may be absent, so each is null-checked, while
        // hideAllPanels and the bottomPanel call run unguarded.
        if (editor.scrawlFragment != null) {
            editor.scrawlFragment.setScrawlEnabled(false);
        }
        if (editor.pageHolder != null) {
            EditorPage.applyLayout(editor, editor.pageHolder.layout);
        }
        EditorPage.hideAllPanels(editor);
        if (EditorPage.isStickerView(editor.currentSticker) && editor.editorListener != null) {
            editor.editorListener.onPanelToggled(true);
        }
        editor.bottomPanel.setVisibility(View.GONE);
    }
}
