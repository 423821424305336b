package com.belribex.lolicam;

/**
 * Sets one intensity on both the LUT and blend passes.
 */
public final class CameraFilter$3 implements Runnable {

    final CameraFilter filter;
    final float intensity;

    public CameraFilter$3(CameraFilter filter, float intensity) {
        this.filter = filter;
        this.intensity = intensity;

    }

    @Override
    public final void run() {
        // Changes only when both filter programs exist.
        if (filter.lutFilter != null && filter.scaleBlendFilter != null) {
            filter.lutFilter.intensity = intensity;
            filter.scaleBlendFilter.intensity = intensity;
        }
    }
}
