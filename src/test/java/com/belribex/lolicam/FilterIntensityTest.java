/*
 * Checks two numeric mappings without drawing anything. FilterRenderer.mapIntensity turns a slider
 * value into a shader value, and CameraFilter.applyAdjustment turns a bling setting from
 * AdjustmentData into the filter's blingIntensity threshold.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import com.belribex.entity.AdjustmentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slider-to-shader rules the filter chains rest on. */
@RunWith(RobolectricTestRunner.class)
public class FilterIntensityTest {

    @Test
    public void sliderMapsEachHalfAroundTheDefault() {
        // saturation: -100..100 -> 0..2 with 1 at rest
        assertEquals(1f, FilterPipeline.FilterRenderer.mapIntensity(0, 0f, 2f, 1f), 0f);
        assertEquals(1.5f, FilterPipeline.FilterRenderer.mapIntensity(50, 0f, 2f, 1f), 1e-6f);
        assertEquals(0f, FilterPipeline.FilterRenderer.mapIntensity(-100, 0f, 2f, 1f), 1e-6f);
        // contrast: out-of-range values are clamped
        assertEquals(1.45f, FilterPipeline.FilterRenderer.mapIntensity(250, 0.7f, 1.45f, 1f), 1e-6f);
    }

    @Test
    public void blingThresholdFallsAsBlingGrowsAndZeroIsOff() {
        // The GLSurfaceView only satisfies the constructor; no frame is drawn, and only the
        // blingIntensity field is read.
        CameraFilter filter = new CameraFilter(new GLSurfaceView(RuntimeEnvironment.getApplication()), "bling");
        AdjustmentData adjustment = new AdjustmentData();
        adjustment.setBlingIntensity(100);
        filter.applyAdjustment(adjustment);
        assertEquals(0.04f, filter.blingIntensity, 1e-6f);
        adjustment.setBlingIntensity(50);
        filter.applyAdjustment(adjustment);
        // Raising the setting from 50 to 100 lowers the threshold from 0.27 to 0.04.
        assertEquals(0.27f, filter.blingIntensity, 1e-6f);
        adjustment.setBlingIntensity(0);
        filter.applyAdjustment(adjustment);
        // Zero does not follow that trend; it sets the threshold to exactly 0, which the test name
        // treats as off.
        assertEquals(0f, filter.blingIntensity, 0f);
    }
}
