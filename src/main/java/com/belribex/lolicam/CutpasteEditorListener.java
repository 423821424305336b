/*
 * Forwards editor events to CutpasteActivity, mostly to open, close or sync the text panel and to
 * restore the selected tab. Sticker taps are ignored while the text panel is busy; otherwise the
 * text style matching the sticker's id is highlighted before the panel opens. Adjustment events
 * copy a single value into the activity's shared adjustment data.
 */
package com.belribex.lolicam;

import android.view.View;

import com.belribex.entity.AdjustmentData;

/**
 * EditorPage 的编辑回调（贴纸 / 文字面板 / 调整）。
 */
final class CutpasteEditorListener implements EditorPage.EditorListener {

    final CutpasteActivity activity;

    CutpasteEditorListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEditorClose() {
        activity.onBackPressed();
    }

    @Override
    public final void onEditorReset() {
        activity.showTab(activity.selectedTab);
    }

    @Override
    public final void onStickerSelected(View view) {
        if (activity.textPanel != null) {
            if (CutpasteActivity.isTextPanelBusy(activity.textPanel)) {
                return;
            }
        }
        if (activity.editorView != null) {
            activity.editorView.setStickerSelected(false, (StickerView) view);
        }
        if (activity.textPanel != null) {
            OnlineTextFragment textPanel = activity.textPanel;
            String stickerId = ((StickerView) view).getStickerId();
            // -1 clears the highlight when no style id equals the sticker's id. The loop never
            // stops early, so if several styles match, the last one wins.
            int selected = -1;
            if (textPanel.adapter != null && textPanel.textStyles != null && !textPanel.textStyles.isEmpty()) {
                for (int i = 0; i < textPanel.textStyles.size(); i++) {
                    if (textPanel.textStyles.get(i) != null
                            && textPanel.textStyles.get(i).getTextStyleId().equals(stickerId)) {
                        selected = i;
                    }
                }
                // When the adapter is missing or the style list is empty, the previous highlight
                // is left as it was.
                textPanel.adapter.setSelectedPosition(selected);
            }
        }
        activity.showTextPanel(true);
    }

    @Override
    public final void onTextEditDone() {
        if (activity.textPanel != null) {
            // Done clears the text selection before hiding the panel; cancel below leaves the
            // selection in place.
            activity.textPanel.clearSelection();
        }
        activity.showTextPanel(false);
        activity.showTab(activity.selectedTab);
    }

    @Override
    public final void onTextEditCancel() {
        activity.showTextPanel(false);
        activity.showTab(activity.selectedTab);
    }

    @Override
    public final void onPanelToggled(boolean hidden) {
        // Hiding always goes through, while showing obeys the same busy check as a sticker tap.
        if (hidden) {
            activity.showTextPanel(false);
            return;
        }
        if (activity.textPanel != null) {
            if (CutpasteActivity.isTextPanelBusy(activity.textPanel)) {
                return;
            }
        }
        activity.showTextPanel(true);
    }

    @Override
    public final void onAdjustmentChanged(AdjustmentData data) {
        // Only the bling intensity is copied into the activity's adjustment data; the other fields
        // of data are ignored.
        activity.adjustmentData.setBlingIntensity(data.getBlingIntensity());
    }
}
