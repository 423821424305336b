/*
 * Maps mode numbers to Adjustment tool entries: createAdjustments walks the given modes, or
 * DEFAULT_MODES when none are passed, and create gives each mode its label, the shared icons, a
 * free flag and a bar value.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.belribex.lolicam.entity.Adjustment;
import com.belribex.macaronpink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the adjustment tools for the given modes, in that order; unknown modes are left out.
 * Film (15), bling (17) and jam (19) are paid.
 */
public final class AdjustmentFactory {
    static final int[] DEFAULT_MODES = {17, 2, 3, 4, 6, 8, 9, 12, 15, 19};

    public static List<Adjustment> createAdjustments(Context context, int... modes) {
        List<Adjustment> list = new ArrayList<>();
        // A call with no modes, createAdjustments(context), uses DEFAULT_MODES; repeated modes are
        // not merged, so createAdjustments(context, 2, 2) yields two entries.
        for (int mode : modes.length == 0 ? DEFAULT_MODES : modes) {
            Adjustment adjustment = create(mode);
            if (adjustment != null) {
                list.add(adjustment);
            }
        }
        return list;
    }

    private static Adjustment create(int mode) {
        int label;
        // bar stays 0 unless a case sets it to 1 or 2.
        int bar = 0;
        switch (mode) {
            case Adjustment.BRIGHTNESS: label = R.string.adjust_brightness; bar = 1; break;
            case Adjustment.CONTRAST: label = R.string.adjust_contrast; bar = 1; break;
            case Adjustment.SATURATION: label = R.string.adjust_saturation; bar = 1; break;
            case Adjustment.TEMPERATURE: label = R.string.adjust_temperature; bar = 1; break;
            case Adjustment.SHADOW: label = R.string.adjust_shadow; bar = 1; break;
            case Adjustment.SHARPEN: label = R.string.adjust_sharpen; break;
            case Adjustment.VIGNETTE: label = R.string.adjust_vignette; break;
            case Adjustment.BEAUTY: label = R.string.adjust_beauty; break;
            case Adjustment.DREAM: label = R.string.adjust_dream; break;
            case Adjustment.FANTASY: label = R.string.adjust_fantasy; break;
            case Adjustment.ABERRATION: label = R.string.adjust_aberration; bar = 1; break;
            case Adjustment.BLING: label = R.string.adjust_bling; bar = 2; break;
            case Adjustment.JAM: label = R.string.adjust_jam; break;
            case Adjustment.ELECTRICITY: label = R.string.adjust_electricity; break;
            case Adjustment.PINKY_TEMPERATURE: label = R.string.adjust_pinky; bar = 1; break;
            // An unknown mode gives null, which createAdjustments skips, so the list can be
            // shorter than the input.
            default: return null;
        }
        // Only ABERRATION, BLING and JAM are marked not free; every other mode is free.
        boolean free = mode != Adjustment.ABERRATION && mode != Adjustment.BLING && mode != Adjustment.JAM;
        // Every adjustment gets the same pair of icons; only the label, free flag and bar differ.
        return new Adjustment(mode, label, R.drawable.adjust_icon_normal, R.drawable.adjust_icon_selected, free, bar);
    }
}
