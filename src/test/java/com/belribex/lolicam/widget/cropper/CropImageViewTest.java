package com.belribex.lolicam.widget.cropper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A locked box keeps its ratio when an edge is dragged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CropImageViewTest {
    @Test
    public void lockedDragKeepsTheRatio() {
        CropImageView crop = new CropImageView(RuntimeEnvironment.getApplication(), null);
        crop.layout(0, 0, 800, 1000);
        // 9:16 in 800 x 1000: 562.5 x 1000, centred; its right edge is dragged 100 px in.
        crop.setCropSize(18, 32);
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
