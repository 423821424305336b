/*
 * Relays scrawl start and end to the editor's scrawl fragment, mapping start to setScrawlEnabled
 * and end to setScrawlFinished with the given flag, and does nothing while no fragment is set.
 */
package com.belribex.lolicam;

final class ScrawlListenerImpl implements ScrawlFragment.ScrawlListener {

    final EditorPage editor;

    ScrawlListenerImpl(EditorPage editorPage) {
        editor = editorPage;
    }

    @Override
    public final void onScrawlStart(boolean isEnabled) {
        if (editor.scrawlFragment != null) {
            editor.scrawlFragment.setScrawlEnabled(isEnabled);
        }
    }

    @Override
    public final void onScrawlEnd(boolean isEnabled) {
        if (editor.scrawlFragment != null) {
            editor.scrawlFragment.setScrawlFinished(isEnabled);
        }
    }
}
