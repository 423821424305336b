package com.belribex.lolicam.widget.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The crop presets give boxes of their ratio inside the view; a locked box keeps it when dragged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageViewTest {
    @Test
    public void presetsFitTheirRatioAndLockedDragKeepsIt() {
        CropImageView crop = new CropImageView(RuntimeEnvironment.getApplication(), null);
        crop.layout(0, 0, 800, 1000);
        int[][] presets = {{50, 50}, {40, 30}, {30, 40}, {32, 18}, {18, 32}};
        for (int[] p : presets) {
            crop.setCropSize(p[0], p[1]);
            crop.getCropSize();
            assertEquals((float) p[0] / p[1], (float) crop.cropWidth / crop.cropHeight, 0.01f);
            assertTrue(crop.cropWidth <= 800 && crop.cropHeight <= 1000);
            assertTrue(crop.cropWidth == 800 || crop.cropHeight == 1000);
        }
        // 9:16 in 800 x 1000: 562.5 x 1000, centred; its right edge is dragged 100 px in.
        crop.setFixedAspectRatio(true);
        float right = crop.box.right;
        long t = SystemClock.uptimeMillis();
        crop.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, 500, 0));
        crop.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, right - 100, 500, 0));
        crop.getCropSize();
        assertEquals(463, crop.cropWidth);
        assertEquals(0.5625f, (float) crop.cropWidth / crop.cropHeight, 0.01f);
    }
}
