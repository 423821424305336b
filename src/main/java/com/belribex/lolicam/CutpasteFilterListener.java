/*
 * Keeps the activity's filter state, the effect panel, the filter seek bar and the editor page in
 * step as the filter panel reports a refresh, a chosen filter or a slider move. The dream,
 * aberration and vignette intensities live in activity.adjustmentData, each with a fromUser flag,
 * and the effect panel's Adjustment list says which of them the user touched. On a selection, the
 * filter is loaded once for the activity and once more for the editor page, intensity defaults are
 * set in both copies, and the results go to the effect panel. Slider moves then change only the
 * filter intensity.
 */
package com.belribex.lolicam;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.belribex.lolicam.entity.Adjustment;
import com.belribex.lolicam.entity.FilterInfo;
import com.belribex.macaronpink.R;

/**
 * Filter panel callbacks for the activity. They keep the activity's filterData and adjustmentData,
 * the effect panel and the editor page in step.
 */
final class CutpasteFilterListener implements FilterFragment.FilterListener
{
    /**
     * Owner of all state changed here; its fields are read fresh on every call and never cached in
     * this listener.
     */
    final CutpasteActivity activity;

    CutpasteFilterListener(CutpasteActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Clears the selected filter. Effects the user did not set are zeroed. User-set effects keep
     * their value, and the matching flag records that.
     */
    @Override
    public final void onFilterListRefreshed()
    {
        // Both are cleared first, so a later onProgressChanged finds filterData null and changes
        // nothing.
        activity.filterData = null;
        activity.filterInfo = null;
        // Without the effect panel or its list, the intensities and fromUser flags are left
        // exactly as they were.
        if (activity.effectPanel != null && activity.effectPanel.adjustments != null)
        {
            // Each flag ends true only when the user set that effect, and all three go to
            // setEffectValues below.
            for (Adjustment adjustment : activity.effectPanel.adjustments)
            {
                // Mode 12 drives dream intensity, 15 aberration and 9 vignette.
                if (adjustment.getMode() == 12)
                {
                    if (!adjustment.isFromUser())
                    {
                        activity.adjustmentData.setDreamIntensity(0.0F);
                        activity.dreamIntensityFromUser = false;
                    } else
                    {
                        activity.dreamIntensityFromUser = true;
                    }
                }
                if (adjustment.getMode() == 15)
                {
                    if (!adjustment.isFromUser())
                    {
                        activity.adjustmentData.setAberrationIntensity(0.0F);
                        activity.aberrationIntensityFromUser = false;
                    } else
                    {
                        activity.aberrationIntensityFromUser = true;
                    }
                }
                // Written as a guard: any mode other than 9 moves on to the next adjustment, so
                // modes other than 12, 15 and 9 change nothing.
                if (adjustment.getMode() != 9)
                {
                    continue;
                }
                if (!adjustment.isFromUser())
                {
                    activity.adjustmentData.setVignetteIntensity(0.0F);
                    activity.vignetteIntensityFromUser = false;
                    continue;
                }
                activity.vignetteIntensityFromUser = true;
            }

            // Called after the loop, so the panel gets all three values and flags together.
            activity.effectPanel.applyIntensities(activity.adjustmentData.getDreamIntensity(), activity.adjustmentData.getAberrationIntensity(), activity.adjustmentData.getVignetteIntensity(), activity.dreamIntensityFromUser, activity.aberrationIntensityFromUser, activity.vignetteIntensityFromUser);
        }
        if (activity.editorView != null)
        {
            // applyFilter below receives the activity's adjustmentData; the editor page's own
            // adjustmentData field is not changed by a refresh.
            EditorPage editorpage = activity.editorView;
            // Applying with a null filter leaves only the adjustments. The cached filter state is
            // then dropped so nothing reuses the old filter.
            editorpage.applyFilter(null, activity.adjustmentData);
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
        if (activity.editorView == null || activity.editorView.previewRenderer != null)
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
        if (activity.isFirstLoad)
        {
            // Cleared before the visibility check, so the hide set-up is tried only on the first
            // accepted selection, even when the preview is already gone by then.
            activity.isFirstLoad = false;
            // An already gone preview needs nothing.
            if (activity.previewImage.getVisibility() != View.GONE)
            {
                if (activity.previewImage.getDrawable() == null)
                {
                    ImageView imageview = activity.previewImage;
                    // The listener is attached to the drawable before setImageDrawable, so it is
                    // in place by the time the view holds the drawable.
                    CutpastePreviewHideListener hideListener = new CutpastePreviewHideListener(activity);
                    ResourceDrawableLoader resourcedrawableloader = new ResourceDrawableLoader(imageview.getContext(), R.drawable.ai);
                    ImageHidingDrawable imagehidingdrawable = new ImageHidingDrawable(resourcedrawableloader);
                    imagehidingdrawable.hideListener = hideListener;
                    imageview.setImageDrawable(imagehidingdrawable);
                } else
                {
                    ImageViewAnimator.start(activity.previewImage);
                }
            }
        }
        activity.filterInfo = filterinfo;
        // A fresh load replaces filterData on every selection, so an intensity the slider set on
        // the previous filter is not carried over unless the hasFilter block below restores it.
        activity.filterData = FilterLoader.load(activity, filterinfo.getFilterPath());
        // A filter with a LUT or blend image but zero intensity takes the default intensity from
        // filterinfo.
        if ((activity.filterData.getLutImage() != null || activity.filterData.getBlendImage() != null) && activity.filterData.getIntensity() == 0.0F)
        {
            activity.filterData.setIntensity(filterinfo.getIntensity());
        }
        int progress;
        // The seek bar runs 0 to 100: intensity 0.35 gives 35, and the int cast truncates. Filters
        // with neither image show 0.
        if (activity.filterData.getLutImage() != null || activity.filterData.getBlendImage() != null)
        {
            progress = (int)(activity.filterData.getIntensity() * 100F);
        } else
        {
            progress = 0;
        }
        // Set before the effect loop; the hasFilter block at the end may overwrite this value.
        activity.filterPanel.seekBar.setProgress(progress);
        // Records which effects the user set, so the editor page below keeps those values.
        boolean dreamFromUser = false;
        boolean aberrationFromUser = false;
        boolean vignetteFromUser = false;
        if (activity.effectPanel != null && activity.effectPanel.adjustments != null)
        {
            // All three modes follow one pattern. An effect the user did not set always takes the
            // filter's value, even 0. A user-set effect keeps its own value unless the filter's
            // value is nonzero, in which case the filter's value wins and the activity flag goes
            // back to false. The local flag stays true in both user cases, because it records only
            // isFromUser.
            for (Adjustment adjustment : activity.effectPanel.adjustments)
            {
                if (adjustment.getMode() == 12)
                {
                    if (adjustment.isFromUser())
                    {
                        activity.dreamIntensityFromUser = true;
                        // A user-set value is replaced only when the filter has its own nonzero
                        // value, and the flag is then cleared.
                        if (filterinfo.getBlurIntensity() != 0.0F)
                        {
                            activity.dreamIntensityFromUser = false;
                            // A float of 0.2 becomes 20 on the 0 to 100 scale.
                            activity.adjustmentData.setDreamIntensity((int)(filterinfo.getBlurIntensity() * 100F));
                        }
                        dreamFromUser = true;
                    } else
                    {
                        activity.dreamIntensityFromUser = false;
                        // Writing the filter's value even when it is 0 clears any dream intensity
                        // left from an earlier filter.
                        activity.adjustmentData.setDreamIntensity((int)(filterinfo.getBlurIntensity() * 100F));
                    }
                }
                if (adjustment.getMode() == 15)
                {
                    if (adjustment.isFromUser())
                    {
                        activity.aberrationIntensityFromUser = true;
                        if (filterinfo.getAberration() != 0.0F)
                        {
                            activity.aberrationIntensityFromUser = false;
                            activity.adjustmentData.setAberrationIntensity((int)(filterinfo.getAberration() * 100F));
                        }
                        aberrationFromUser = true;
                    } else
                    {
                        activity.aberrationIntensityFromUser = false;
                        activity.adjustmentData.setAberrationIntensity((int)(filterinfo.getAberration() * 100F));
                    }
                }
                if (adjustment.getMode() != 9)
                {
                    continue;
                }
                if (adjustment.isFromUser())
                {
                    activity.vignetteIntensityFromUser = true;
                    if (filterinfo.getVignette() != 0.0F)
                    {
                        activity.vignetteIntensityFromUser = false;
                        activity.adjustmentData.setVignetteIntensity((int)(filterinfo.getVignette() * 100F));
                    }
                    vignetteFromUser = true;
                    continue;
                }
                activity.vignetteIntensityFromUser = false;
                activity.adjustmentData.setVignetteIntensity((int)(filterinfo.getVignette() * 100F));
            }

        }
        if (activity.editorView != null)
        {
            EditorPage editorpage = activity.editorView;
            // The editor page loads its own copy of the filter from the same path and applies the
            // same intensity default.
            if (editorpage.previewRenderer != null)
            {
                // currentFilterInfo and filterEffect are the editor-page copies that
                // onFilterListRefreshed later sets to null.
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
                // Aberration has three cases. A filter value of 0 writes 0 unless the user set the
                // effect. A nonzero value the user did not set is written negated when the running
                // package name equals com.belribex.lolicam, so 0.3 gives -30. Every other nonzero
                // case writes the value as it is, 0.3 giving 30, and this replaces even a user-set
                // value.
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
                // The editor page renders with its own filterEffect and adjustmentData, not with
                // the activity's filterData.
                editorpage.applyFilter(editorpage.filterEffect, editorpage.adjustmentData);
            }
        }
        // Runs whether or not an editor page exists, sending the activity's values together with
        // its three fromUser flags.
        if (activity.effectPanel != null)
        {
            activity.effectPanel.applyIntensities(activity.adjustmentData.getDreamIntensity(), activity.adjustmentData.getAberrationIntensity(), activity.adjustmentData.getVignetteIntensity(), activity.dreamIntensityFromUser, activity.aberrationIntensityFromUser, activity.vignetteIntensityFromUser);
        }
        // When hasFilter is set, the stored filterProgress overrides the seek bar and the filter
        // intensity: 60 gives 0.6.
        if (activity.hasFilter)
        {
            activity.filterPanel.seekBar.setProgress(activity.filterProgress);
            float f = (float)activity.filterProgress / 100F;
            // A filter with neither image keeps its loaded intensity, even though the seek bar now
            // shows filterProgress.
            if (activity.filterData.getLutImage() != null || activity.filterData.getBlendImage() != null)
            {
                activity.filterData.setIntensity(f);
            }
            if (activity.editorView != null)
            {
                // The editor page gets the activity's filterData intensity, not the intensity of
                // its own filterEffect.
                activity.editorView.applyIntensity(activity.filterData.getIntensity());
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
        // Logged at error level on every slider change.
        Log.e("requestRender", (new StringBuilder("progress : ")).append(i).toString());
        // After a refresh filterData is null, so a slider move changes nothing until another
        // filter is selected.
        if (activity.filterData != null)
        {
            if (activity.filterData.getLutImage() != null || activity.filterData.getBlendImage() != null)
            {
                activity.filterData.setIntensity(f);
            }
            // The editor page is updated only when flag is set.
            if (activity.editorView != null && flag)
            {
                activity.editorView.applyIntensity(activity.filterData.getIntensity());
            }
        }
    }
}
