/*
 * Opens the editor's crop tab and clicks its tools through the panel's RecyclerView. It checks the
 * crop box after each ratio preset and the background image's rotation after each turn. angle
 * reads the rotation from the image matrix, and tap scrolls a position into view before clicking
 * it.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.belribex.lolicam.widget.cropper.BgImageView;
import com.belribex.lolicam.widget.cropper.CropImageView;
import com.belribex.macaronpink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The crop tab of the editor: its nine tools turn the photo and set the crop box's ratio. */
@RunWith(RobolectricTestRunner.class)
public class CutphotoPanelFragmentTest {
    /**
     * Gets the rotation in whole degrees from the matrix as atan2(skew y, scale x), which holds
     * for a rotation combined with a uniform scale. For a -90° turn, MSCALE_X is 0 and MSKEW_Y is
     * negative, so atan2 gives -90.
     */
    static float angle(BgImageView bg) {
        float[] v = new float[9];
        bg.imageMatrix.getValues(v);
        return Math.round(Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
    }

    @Test
    public void cropToolsTurnThePhotoAndSetTheBoxRatio() throws Exception {
        CutpasteActivity editor = ScreensEditorTest.openEditor();
        editor.findViewById(R.id.ks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CutphotoPanelFragment panel = (CutphotoPanelFragment) editor.findFragment(CutphotoPanelFragment.class.getName());
        CropImageView crop = editor.editorView.cropView;
        BgImageView bg = editor.editorView.bgImageView;
        assertEquals(View.VISIBLE, crop.getVisibility());

        // Positions 4 to 8 are expected to give these ratios in order. Ratios are width over
        // height, checked to within 0.01.
        float[] ratios = {1f, 4 / 3f, 3 / 4f, 16 / 9f, 9 / 16f}; // the buttons 1:1 to 9:16
        for (int i = 0; i < ratios.length; i++) {
            tap(panel, 4 + i);
            RectF box = crop.getCropRect();
            assertTrue(crop.locked);
            assertEquals(ratios[i], box.width() / box.height(), 0.01f);
            // The largest such box, inside the view.
            assertTrue(new RectF(0, 0, crop.getWidth(), crop.getHeight()).contains(box));
            // Touching the full width or the full height shows that the box is as large as this
            // ratio allows.
            assertTrue(box.width() == crop.getWidth() || box.height() == crop.getHeight());
        }
        tap(panel, 3); // Free
        assertFalse(crop.locked);
        tap(panel, 2); // Turn 90°
        assertEquals(-90f, angle(bg), 0);
        // From the -90° already applied, progress 55 is expected to turn the photo to -80°. Cancel
        // must undo only the slider's own turn.
        tap(panel, 1); // Rotate: the slider turns on from there
        SliderFragment slider = (SliderFragment) editor.findFragment(SliderFragment.class.getName());
        slider.seekBar.setProgress(55);
        assertEquals(-80f, angle(bg), 0);
        slider.getView().findViewById(R.id.slider_cancel).performClick(); // the slider's own turn is undone
        assertEquals(-90f, angle(bg), 0);
        tap(panel, 0); // Reset
        // Reset must make the image matrix equal its base matrix. Matrix.equals compares the
        // values.
        assertEquals(bg.baseMatrix, bg.imageMatrix);
    }

    static void tap(CutphotoPanelFragment panel, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row, so
        // the list is scrolled and idled first.
        panel.recyclerView.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        panel.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
