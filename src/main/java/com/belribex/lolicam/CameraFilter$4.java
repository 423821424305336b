package com.belribex.lolicam;

import com.belribex.entity.AdjustmentData;

/**
 * Applies one set of adjustment values.
 */
public final class CameraFilter$4 implements Runnable {

    final CameraFilter filter;
    final com.belribex.entity.AdjustmentData adjustment;

    public CameraFilter$4(CameraFilter filter, AdjustmentData adjustment) {
        this.filter = filter;
        this.adjustment = adjustment;
    }

    @Override
    public final void run() {
        // A null adjustment leaves every value unchanged.
        filter.applyAdjustment(adjustment);
    }
}
