/*
 * Handles the adjustment panel's callbacks for the cut-paste screen: a new intensity is written
 * into the editor page's adjustmentData and, when a preview renderer exists, applied and rendered;
 * a selected adjustment is only remembered on the activity.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.Adjustment;

/**
 * Forwards adjustment changes to the editor page's renderer and copies the result back to the
 * activity.
 */
final class CutpasteAdjustmentListener implements AdjustmentFragment.AdjustmentListener
{

    /**
     * Its editorView is read on every intensity change, and its adjustmentData and
     * pendingAdjustment are written.
     */
    final CutpasteActivity activity;

    /**
     * Does nothing without an editor page.
     */
    @Override
    public final void onAdjustmentIntensity(Adjustment adjustment, int i)
    {
        if (activity.editorView != null)
        {
            CutpasteActivity cutpasteactivity = activity;
            EditorPage editorpage = activity.editorView;
            int j;
            // The vignette direction is inverted for this package
            if (adjustment.getMode() == 9 && "com.cameras.dreamycam".equals(editorpage.getContext().getPackageName()))
            {
                // Only mode 9 on that package is negated, so 40 becomes -40; every other mode and
                // package passes the value through unchanged.
                j = -i;
            } else
            {
                j = i;
            }
            // The value goes into the page's adjustmentData, and the renderer, once it exists, then
            // gets it and refreshes; a renderer created later renders that data. Afterwards the
            // activity shares that same object.
            Adjustment.apply(adjustment, j, editorpage.adjustmentData);
            if (editorpage.previewRenderer != null)
            {
                editorpage.previewRenderer.applyAdjustment(editorpage.adjustmentData);
                editorpage.previewRenderer.requestRender2();
            }
            cutpasteactivity.adjustmentData = editorpage.adjustmentData;
        }
    }

    @Override
    public final void onAdjustmentSelected(Adjustment adjustment)
    {
        // Only stored; nothing is rendered until an intensity arrives.
        activity.pendingAdjustment = adjustment;
    }

    CutpasteAdjustmentListener(CutpasteActivity activity)
    {
        this.activity = activity;
    }
}
