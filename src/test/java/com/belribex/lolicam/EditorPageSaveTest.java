package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;

import com.belribex.entity.HdCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The editor loads its photo (LoadImageTask/ApplyDecodedBitmap), takes a sticker, and saves the 1:1 crop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditorPageSaveTest {
    /**
     * Writes a blank, transparent PNG of w by h to the cache folder and returns its path.
     */
    static String png(String name, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void decodedPhotoTakesThePendingStickerAndTheSaveKeepsTheCropBox() throws Exception {
        // Unlike the other editor tests, EditorPage is hosted alone in EditorHost here, not in
        // CutpasteActivity.
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        EditorPage editor = EditorPage.newInstance(png("photo.png", 400, 200));
        // The sticker name and path are set before the fragment is added, so the sticker waits
        // until the photo is decoded.
        editor.imageName = "s1";
        editor.imagePath = png("sticker.png", 60, 60);
        host.addFragment(editor, EditorHost.PANEL, 0, 0, "editor", true);
        // Polls up to 200 times, sleeping 10 ms and idling each time, for about two seconds, so
        // the decode can finish and post back to the main thread.
        for (int i = 0; i < 200 && editor.decodedBitmap == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(editor.decodedBitmap);
        assertEquals(1, editor.stickerViews.size());
        assertEquals("s1", editor.stickerViews.get(0).getStickerId());

        // Crop mode as the crop tab opens it, then the 1:1 preset as the crop panel's listener sets it.
        editor.setCutoutMode(true);
        // Lets the work posted by setCutoutMode run before the crop flags and the preset are set.
        shadowOf(Looper.getMainLooper()).idle();
        editor.cropActive = true;
        editor.cropView.setFixedAspectRatio(true);
        editor.cropView.setCropSize(50, 50);
        editor.applyAspectRatio(1f);
        RectF box = editor.cropView.getCropRect();
        HdCanvas canvas = editor.buildHdCanvas();
        assertEquals(Math.round(box.width()), canvas.getWidth());
        assertEquals(canvas.getWidth(), canvas.getHeight());
        // The sticker layer is placed relative to the box.
        assertEquals(1, canvas.getLayers().size());
        // The expected layer matrix is the sticker's own matrix moved by minus the box's origin.
        Matrix expected = editor.stickerViews.get(0).getStickerMatrix();
        expected.postTranslate(-box.left, -box.top);
        float[] values = new float[9];
        expected.getValues(values);
        assertEquals(values[Matrix.MTRANS_X], canvas.getLayers().get(0).matrix[Matrix.MTRANS_X], 0.5f);
        assertEquals(values[Matrix.MTRANS_Y], canvas.getLayers().get(0).matrix[Matrix.MTRANS_Y], 0.5f);
        // The 2:1 photo covers the square: its unit square spans twice the box's width, centred.
        float[] photo = {0, 0, 1, 1};
        // Worked case: the 400 by 200 photo must cover a square box of width w. Its height is
        // scaled to w, which makes its width 2w, and it is centred, so its left edge is at -w/2
        // and its top at 0.
        Matrix place = new Matrix();
        place.setValues(canvas.getPhotoMatrix());
        place.mapPoints(photo);
        assertEquals(2 * box.width(), photo[2] - photo[0], 1f);
        assertEquals(-box.width() / 2, photo[0], 1f);
        assertEquals(0f, photo[1], 1f);
    }
}
