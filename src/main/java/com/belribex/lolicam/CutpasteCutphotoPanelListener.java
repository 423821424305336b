/*
 * Applies crop-panel events to the activity's current editor page, and every callback does nothing
 * while activity.editorView is null. Rotation events change the background image's matrix in
 * place, while preset choices set a fixed width-to-height ratio and crop box on the crop view and
 * then push the ratio to the editor page. onStop works the other way round: it reads the ratio
 * back from whatever box the crop view holds and then releases the crop view's lock.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.widget.cropper.BgImageView;

/**
 * Crop panel callbacks that act on the editor page's crop view and background image.
 */
final class CutpasteCutphotoPanelListener
    implements CutphotoPanelFragment.PanelListener
{

    /**
     * Each callback reads editorView again from this activity, so a replaced editor page is used
     * from the next call on.
     */
    final CutpasteActivity activity;

    CutpasteCutphotoPanelListener(CutpasteActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onHide()
    {
        if (activity.editorView != null)
        {
            BgImageView bgimageview = activity.editorView.bgImageView;
            // postRotate adds to the current matrix, so each hide turns the image a further 90
            // degrees counterclockwise about the view centre.
            bgimageview.imageMatrix.postRotate(-90F, bgimageview.viewWidth / 2, bgimageview.viewHeight / 2);
            // The matrix is changed in place and then passed back through setImageMatrix.
            bgimageview.setImageMatrix(bgimageview.imageMatrix);
        }
    }

    @Override
    public final void onSelect(int i)
    {
        if (activity.editorView == null)
        {
            return;
        }
        EditorPage editorpage = activity.editorView;
        editorpage.cropActive = true;
        // Preset ratios are width over height: 30x40 gives 0.75 and 32x18 about 1.7777. Other
        // values keep the previous aspectRatio but still set cropActive.
        switch (i)
        {
        // Code 1 is the square preset: ratio 1.0 with a 50 by 50 crop box.
        case 1:
            // Every preset follows the same order: it makes the crop view fully opaque, fixes the
            // ratio, sets the box size and then invalidates so the crop view redraws.
            editorpage.cropView.setAlpha(1.0F);
            editorpage.aspectRatio = 1.0F;
            editorpage.cropView.setFixedAspectRatio(true);
            editorpage.cropView.setCropSize(50, 50);
            editorpage.cropView.invalidate();
            break;

        case 3:
            editorpage.cropView.setAlpha(1.0F);
            editorpage.aspectRatio = 0.75F;
            editorpage.cropView.setFixedAspectRatio(true);
            editorpage.cropView.setCropSize(30, 40);
            editorpage.cropView.invalidate();
            break;

        case 4:
            editorpage.cropView.setAlpha(1.0F);
            editorpage.aspectRatio = 1.3333F;
            editorpage.cropView.setFixedAspectRatio(true);
            editorpage.cropView.setCropSize(40, 30);
            editorpage.cropView.invalidate();
            break;

        case 9:
            editorpage.cropView.setAlpha(1.0F);
            editorpage.aspectRatio = 0.5625F;
            editorpage.cropView.setFixedAspectRatio(true);
            editorpage.cropView.setCropSize(18, 32);
            editorpage.cropView.invalidate();
            break;

        case 16:
            editorpage.cropView.setAlpha(1.0F);
            editorpage.aspectRatio = 1.7777F;
            editorpage.cropView.setFixedAspectRatio(true);
            editorpage.cropView.setCropSize(32, 18);
            editorpage.cropView.invalidate();
            break;

        default:
            break;
        }
        // Runs for every value, including unmatched ones.
        editorpage.applyAspectRatio(editorpage.aspectRatio);
        editorpage.updateCropRatio(editorpage.aspectRatio);
    }

    @Override
    public final void onShow()
    {
        if (activity.editorView != null)
        {
            activity.editorView.bgImageView.reset();
        }
    }

    @Override
    public final void onSlide(float f)
    {
        if (activity.editorView != null)
        {
            BgImageView bgimageview = activity.editorView.bgImageView;
            // The slide angle f is added to the existing rotation rather than set absolutely.
            bgimageview.imageMatrix.postRotate(f, bgimageview.viewWidth / 2, bgimageview.viewHeight / 2);
            bgimageview.setImageMatrix(bgimageview.imageMatrix);
        }
    }

    @Override
    public final void onStart()
    {
        if (activity.editorView != null)
        {
            // Only crop state is reset here; the background image is reset separately, by onShow.
            activity.editorView.resetCropState();
        }
    }

    @Override
    public final void onStop()
    {
        if (activity.editorView == null)
        {
            return;
        }
        EditorPage editorpage = activity.editorView;
        editorpage.cropActive = true;
        // Like the presets, this turns crop mode on and makes the crop view opaque, but it does
        // not call setFixedAspectRatio.
        editorpage.cropView.setAlpha(1.0F);
        // The return value is not used; the ratio is read from cropWidth and cropHeight just
        // below.
        editorpage.cropView.getCropSize();
        try
        {
            // Takes the ratio from the crop box after getCropSize: 40x30 gives 1.3333. Any
            // exception falls back to 1.0.
            editorpage.aspectRatio = (float)editorpage.cropView.cropWidth / (float)editorpage.cropView.cropHeight;
        }
        catch (Exception exception)
        {
            // Float division by zero does not throw, so a cropHeight of 0 gives Infinity or NaN
            // rather than reaching this 1.0.
            editorpage.aspectRatio = 1.0F;
        }
        // The crop view is left unlocked once the ratio has been taken.
        editorpage.cropView.locked = false;
    }
}
