/*
 * Tapping the crop view's background leaves crop mode by calling EditorPage.setCropMode with
 * false.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.widget.cropper.BgImageView;

final class BgTapListener implements BgImageView.BgListener {

    final EditorPage editor;

    BgTapListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onBackgroundClick() {
        EditorPage.setCropMode(editor, false);
    }
}
