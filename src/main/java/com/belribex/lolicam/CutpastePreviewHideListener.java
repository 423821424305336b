/*
 * Used by the filter listener on the first selection: it is set on the hiding drawable given to an
 * empty preview image.
 */
package com.belribex.lolicam;

/**
 * Hides the preview image once its loader drawable reports it hidden. 8 is View.GONE.
 */
final class CutpastePreviewHideListener implements ImageHidingDrawable.HideListener
{

    final CutpasteActivity activity;

    @Override
    public final void onImageHidden()
    {
        activity.previewImage.setVisibility(8);
    }

    CutpastePreviewHideListener(CutpasteActivity activity)
    {
        this.activity = activity;
    }
}
