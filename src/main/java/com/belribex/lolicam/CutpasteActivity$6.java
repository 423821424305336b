package com.belribex.lolicam;

/**
 * Hides the preview image once its loader drawable reports it hidden. 8 is View.GONE.
 */
final class CutpasteActivity$6 implements ImageHidingDrawable.HideListener
{

    final CutpasteActivity this$0;

    @Override
    public final void onImageHidden()
    {
        this$0.previewImage.setVisibility(8);
    }

    CutpasteActivity$6(CutpasteActivity cutpasteactivity)
    {
        this$0 = cutpasteactivity;
    }
}
