package com.belribex.lolicam;

import android.util.Log;
import android.widget.ImageView;

import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.macaronpink.R;

/**
 * Filter panel callbacks for the activity. They keep the activity's filterData and adjustmentData,
 * the effect panel and the editor page in step.
 */
final class CutpasteActivity$10 implements FilterFragment.FilterListener
{
    final CutpasteActivity this$0;

    CutpasteActivity$10(CutpasteActivity cutpasteactivity)
    {
        this$0 = cutpasteactivity;
    }

    /**
     * Clears the selected filter. Effects the user did not set are zeroed. User-set effects keep
     * their value, and the matching flag records that.
     */
    @Override
    public final void onFilterListRefreshed()
    {
        this$0.filterData = null;
        this$0.filterInfo = null;
        if (this$0.effectPanel != null && this$0.effectPanel.adjustments != null)
        {
            // Each flag ends true only when the user set that effect, and all three go to
            // setEffectValues below.
            for (Adjustment adjustment : this$0.effectPanel.adjustments)
            {
                // Mode 12 drives dream intensity, 15 aberration and 9 vignette.
                if (adjustment.getMode() == 12)
                {
                    if (!adjustment.isFromUser())
                    {
                        this$0.adjustmentData.setDreamIntensity(0.0F);
                        this$0.adLoaded = false;
                    } else
                    {
                        this$0.adLoaded = true;
                    }
                }
                if (adjustment.getMode() == 15)
                {
                    if (!adjustment.isFromUser())
                    {
                        this$0.adjustmentData.setAberrationIntensity(0.0F);
                        this$0.exportPending = false;
                    } else
                    {
                        this$0.exportPending = true;
                    }
                }
                if (adjustment.getMode() != 9)
                {
                    continue;
                }
                if (!adjustment.isFromUser())
                {
                    this$0.adjustmentData.setVignetteIntensity(0.0F);
                    this$0.saveInProgress = false;
                    continue;
                }
                this$0.saveInProgress = true;
            }

            // Called after the loop, so the panel gets all three values and flags together.
            this$0.effectPanel.applyIntensities(this$0.adjustmentData.getDreamIntensity(), this$0.adjustmentData.getAberrationIntensity(), this$0.adjustmentData.getVignetteIntensity(), this$0.adLoaded, this$0.exportPending, this$0.saveInProgress);
        }
        if (this$0.editorView != null)
        {
            EditorPage editorpage = this$0.editorView;
            // Applying with a null filter leaves only the adjustments. The cached filter state is
            // then dropped so nothing reuses the old filter.
            editorpage.applyFilter(null, this$0.adjustmentData);
            editorpage.lastPreviewState = null;
            editorpage.filterEffect = null;
            editorpage.currentFilterInfo = null;
        }
    }

    /**
     * Applies a newly chosen filter. Filter defaults overwrite an effect unless the user set it
     * and the filter's own value is zero.
     */
    @Override
    public final void onFilterSelected(FilterInfo filterinfo)
    {
        boolean canApply;
        // Goes on when there is no editor page, or when its previewRenderer exists. An editor page
        // without a renderer ignores the selection.
        if (this$0.editorView == null || this$0.editorView.previewRenderer != null)
        {
            canApply = true;
        } else
        {
            canApply = false;
        }
        if (!canApply)
        {
            return;
        }
        // On first load the preview image is hidden. Without a drawable it gets a loader drawable
        // that turns the view GONE once it reports hidden; otherwise it is animated.
        if (this$0.isFirstLoad)
        {
            this$0.isFirstLoad = false;
            CutpasteActivity cutpasteactivity = this$0;
            // 8 is View.GONE, so an already gone preview needs nothing.
            if (cutpasteactivity.previewImage.getVisibility() != 8)
            {
                if (cutpasteactivity.previewImage.getDrawable() == null)
                {
                    ImageView imageview = cutpasteactivity.previewImage;
                    CutpasteActivity$6 hideListener = new CutpasteActivity$6(cutpasteactivity);
                    ResourceDrawableLoader resourcedrawableloader = new ResourceDrawableLoader(imageview.getContext(), R.drawable.ai);
                    ImageHidingDrawable imagehidingdrawable = new ImageHidingDrawable(resourcedrawableloader);
                    imagehidingdrawable.hideListener = hideListener;
                    imageview.setImageDrawable(imagehidingdrawable);
                } else
                {
                    ImageViewAnimator.start(cutpasteactivity.previewImage);
                }
            }
        }
        this$0.filterInfo = filterinfo;
        this$0.filterData = FilterLoader.load(this$0, filterinfo.getFilterPath());
        // A filter with a LUT or blend image but zero intensity takes the default intensity from
        // filterinfo.
        if ((this$0.filterData.getLutImage() != null || this$0.filterData.getBlendImage() != null) && this$0.filterData.getIntensity() == 0.0F)
        {
            this$0.filterData.setIntensity(filterinfo.getIntensity());
        }
        int progress;
        // The seek bar runs 0 to 100: intensity 0.35 gives 35, and the int cast truncates. Filters
        // with neither image show 0.
        if (this$0.filterData.getLutImage() != null || this$0.filterData.getBlendImage() != null)
        {
            progress = (int)(this$0.filterData.getIntensity() * 100F);
        } else
        {
            progress = 0;
        }
        this$0.textEditPanel.seekBar.setProgress(progress);
        // Records which effects the user set, so the editor page below keeps those values.
        boolean dreamFromUser = false;
        boolean aberrationFromUser = false;
        boolean vignetteFromUser = false;
        if (this$0.effectPanel != null && this$0.effectPanel.adjustments != null)
        {
            for (Adjustment adjustment : this$0.effectPanel.adjustments)
            {
                if (adjustment.getMode() == 12)
                {
                    if (adjustment.isFromUser())
                    {
                        this$0.adLoaded = true;
                        // A user-set value is replaced only when the filter has its own nonzero
                        // value, and the flag is then cleared.
                        if (filterinfo.getBlurIntensity() != 0.0F)
                        {
                            this$0.adLoaded = false;
                            // A float of 0.2 becomes 20 on the 0 to 100 scale.
                            this$0.adjustmentData.setDreamIntensity((int)(filterinfo.getBlurIntensity() * 100F));
                        }
                        dreamFromUser = true;
                    } else
                    {
                        this$0.adLoaded = false;
                        this$0.adjustmentData.setDreamIntensity((int)(filterinfo.getBlurIntensity() * 100F));
                    }
                }
                if (adjustment.getMode() == 15)
                {
                    if (adjustment.isFromUser())
                    {
                        this$0.exportPending = true;
                        if (filterinfo.getAberration() != 0.0F)
                        {
                            this$0.exportPending = false;
                            this$0.adjustmentData.setAberrationIntensity((int)(filterinfo.getAberration() * 100F));
                        }
                        aberrationFromUser = true;
                    } else
                    {
                        this$0.exportPending = false;
                        this$0.adjustmentData.setAberrationIntensity((int)(filterinfo.getAberration() * 100F));
                    }
                }
                if (adjustment.getMode() != 9)
                {
                    continue;
                }
                if (adjustment.isFromUser())
                {
                    this$0.saveInProgress = true;
                    if (filterinfo.getVignette() != 0.0F)
                    {
                        this$0.saveInProgress = false;
                        this$0.adjustmentData.setVignetteIntensity((int)(filterinfo.getVignette() * 100F));
                    }
                    vignetteFromUser = true;
                    continue;
                }
                this$0.saveInProgress = false;
                this$0.adjustmentData.setVignetteIntensity((int)(filterinfo.getVignette() * 100F));
            }

        }
        if (this$0.editorView != null)
        {
            EditorPage editorpage = this$0.editorView;
            // The editor page loads its own copy of the filter from the same path and applies the
            // same intensity default.
            if (editorpage.previewRenderer != null)
            {
                editorpage.currentFilterInfo = filterinfo;
                editorpage.filterEffect = FilterLoader.load(editorpage.getContext(), filterinfo.getFilterPath());
                if ((editorpage.filterEffect.getLutImage() != null || editorpage.filterEffect.getBlendImage() != null) && editorpage.filterEffect.getIntensity() == 0.0F)
                {
                    editorpage.filterEffect.setIntensity(filterinfo.getIntensity());
                }
                // Same rule as above: the value is skipped only when the user set the effect and
                // the filter value is zero.
                if (filterinfo.getBlurIntensity() != 0.0F || !dreamFromUser)
                {
                    editorpage.adjustmentData.setDreamIntensity((int)(filterinfo.getBlurIntensity() * 100F));
                }
                if (filterinfo.getAberration() == 0.0F)
                {
                    if (!aberrationFromUser)
                    {
                        editorpage.adjustmentData.setAberrationIntensity((int)(filterinfo.getAberration() * 100F));
                    }
                } else if (!aberrationFromUser && LoliCamApplication.instance.getPackageName().equals("com.belribex.lolicam"))
                {
                    editorpage.adjustmentData.setAberrationIntensity((int)(filterinfo.getAberration() * -100F));
                } else
                {
                    editorpage.adjustmentData.setAberrationIntensity((int)(filterinfo.getAberration() * 100F));
                }
                if (filterinfo.getVignette() != 0.0F || !vignetteFromUser)
                {
                    editorpage.adjustmentData.setVignetteIntensity((int)(filterinfo.getVignette() * 100F));
                }
                editorpage.applyFilter(editorpage.filterEffect, editorpage.adjustmentData);
            }
        }
        if (this$0.effectPanel != null)
        {
            this$0.effectPanel.applyIntensities(this$0.adjustmentData.getDreamIntensity(), this$0.adjustmentData.getAberrationIntensity(), this$0.adjustmentData.getVignetteIntensity(), this$0.adLoaded, this$0.exportPending, this$0.saveInProgress);
        }
        // When hasFilter is set, the stored filterProgress overrides the seek bar and the filter
        // intensity: 60 gives 0.6.
        if (this$0.hasFilter)
        {
            this$0.textEditPanel.seekBar.setProgress(this$0.filterProgress);
            float f = (float)this$0.filterProgress / 100F;
            if (this$0.filterData.getLutImage() != null || this$0.filterData.getBlendImage() != null)
            {
                this$0.filterData.setIntensity(f);
            }
            if (this$0.editorView != null)
            {
                this$0.editorView.applyIntensity(this$0.filterData.getIntensity());
            }
        }
    }

    /**
     * i is 0 to 100, so 45 gives intensity 0.45. Filters without a LUT or blend image keep their
     * intensity.
     */
    @Override
    public final void onProgressChanged(int i, boolean flag)
    {
        float f = (float)i / 100F;
        Log.e("requestRender", (new StringBuilder("progress : ")).append(i).toString());
        if (this$0.filterData != null)
        {
            if (this$0.filterData.getLutImage() != null || this$0.filterData.getBlendImage() != null)
            {
                this$0.filterData.setIntensity(f);
            }
            // The editor page is updated only when flag is set.
            if (this$0.editorView != null && flag)
            {
                this$0.editorView.applyIntensity(this$0.filterData.getIntensity());
            }
        }
    }
}
