/*
 * A click listener whose onClick does nothing; it holds the editor but never reads it.
 */
package com.belribex.lolicam;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

    final EditorPage editor;

    EmptyClickListener(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onClick(View view) {
    }
}
