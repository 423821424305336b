/*
 * Editor jobs on two photo sizes, each opened through EditorStickerJobsTest.open. The first test
 * runs a stub backend and points ApiConfig at it. It adds a text style, a template and a 1:1 crop,
 * then runs the save through HdService started by hand and inspects the saved file. The others
 * check the brush panel's close and dashed drawing, and an adjustment made while the photo cannot
 * be shown.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.hd.HdService;
import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.macaronpink.R;
import com.belribex.stubserver.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Editor jobs on two photos of different sizes: the stock text style, the template and the crop in the saved photo; the brush panel; an adjustment on a photo that cannot be shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveJobsTest {
    /**
     * Two photo sizes with different aspect ratios; every test runs once per size.
     */
    static final int[][] SIZES = {{60, 80}, {200, 100}};

    /**
     * Idles after the click so that fragment transactions and other posted work run before the
     * next step.
     */
    static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stockTextStyleTemplateAndTheCropKeptOnLeavingItsTabReachTheSavedPhoto() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        // The app reads its API base from this static field, so the text styles and templates come
        // from the stub.
        ApiConfig.baseUrl = server.baseUrl();
        try {
            for (int[] size : SIZES) {
                CutpasteActivity editor = EditorStickerJobsTest.open(size);
                View root = editor.getWindow().getDecorView();
                EditorPage page = editor.editorView;
                click(root, R.id.l7);
                OnlineTextFragment text = (OnlineTextFragment) editor.findFragment(OnlineTextFragment.class.getName());
                // Waits until the styles list exists and its first entry has loaded.
                await(() -> text.textStyles != null && text.textStyles.get(0) != null);
                text.onItemClick(0);
                await(() -> !page.stickerViews.isEmpty());
                StickerView sticker = page.stickerViews.get(0);
                assertEquals("text://Abc", sticker.path);
                RectF placed = new RectF(0, 0, sticker.bitmap.getWidth(), sticker.bitmap.getHeight());
                sticker.getStickerMatrix().mapRect(placed);
                RectF photo = page.compositionRect();
                // Each side is widened by 1 pixel to allow for rounding when the mapped sticker
                // edges meet the photo rectangle.
                photo.inset(-1, -1);
                assertTrue(placed + " on " + photo, placed.width() > 0 && photo.contains(placed));
                click(text.getView(), R.id.fe);

                click(root, R.id.l4);
                TemplateSelectFragment templates = (TemplateSelectFragment) editor.findFragment(TemplateSelectFragment.class.getName());
                await(() -> templates.adapter.getItemCount() > 2);
                templates.adapter.itemClickListener.onItemClick(2); // the first local template

                click(root, R.id.ks);
                CutphotoPanelFragmentTest.tap((CutphotoPanelFragment) editor.findFragment(CutphotoPanelFragment.class.getName()), 4); // 1:1
                // Switching to the kv tab leaves the crop tab, and the 1:1 crop must still reach
                // the saved file.
                click(root, R.id.kv); // leaves the crop tab

                Application app = RuntimeEnvironment.getApplication();
                click(root, R.id.eb);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The save intent is taken to be the first started service that has an action; the
                // ones before it without an action are skipped.
                Intent save = shadowOf(app).getNextStartedService();
                while (save.getAction() == null) {
                    save = shadowOf(app).getNextStartedService();
                }
                // Robolectric does not run started services on its own, so HdService is built and
                // given the save intent here.
                Robolectric.buildService(HdService.class, save).create().startCommand(0, 1);
                await(() -> editor.previewPanel != null && editor.previewPanel.filePath != null);
                Bitmap saved = BitmapFactory.decodeFile(editor.previewPanel.filePath);
                // The saved photo must be square to within one pixel, from the 1:1 crop.
                assertEquals(saved.getWidth(), saved.getHeight(), 1);
                // Samples the pixel at three quarters across and down, expecting the template's
                // mask colour within 8 per channel.
                int middle = saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() * 3 / 4);
                assertEquals(0xB4, Color.red(middle), 8); // the template's mask colour
                assertEquals(0xC8, Color.blue(middle), 8);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void brushOkClosesThePanelTheBrushDrawsAgainAndTheDashedLineHasGaps() throws Exception {
        for (int[] size : SIZES) {
            CutpasteActivity editor = EditorStickerJobsTest.open(size);
            View root = editor.getWindow().getDecorView();
            click(root, R.id.ky);
            BrushPanel panel = (BrushPanel) editor.findFragment(BrushPanel.class.getName());
            click(panel.getView(), R.id.brush_close);
            // The close button must hide the panel, and ky must show the same fragment again.
            assertFalse(editor.isFragmentVisible(panel));

            click(root, R.id.ky);
            assertTrue(editor.isFragmentVisible(panel));
            ScrawlView view = editor.editorView.scrawlFragment.scrawlView;
            ((RecyclerView) panel.getView().findViewById(R.id.brush_list)).getChildAt(1).performClick(); // the dashed brush
            BrushFileAdapterTest.stroke(editor, view, 150);
            Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
            // Pixels along y 150 for x 30 to 279 are counted. Fully opaque ones count as ink and
            // alpha below 128 as gaps, so more than 50 of each out of 250 shows a broken line,
            // neither solid nor missing.
            int inked = 0, gaps = 0;
            for (int x = 30; x < 280; x++) {
                int alpha = Color.alpha(screen.getPixel(x, 150));
                inked += alpha == 255 ? 1 : 0;
                gaps += alpha < 128 ? 1 : 0;
            }
            assertTrue(inked + " inked, " + gaps + " in gaps", inked > 50 && gaps > 50);
        }
    }

    @Test
    public void anAdjustmentMovedWhileThePhotoCannotBeShownIsKept() throws Exception {
        // The file holds text instead of image data, so the photo cannot be decoded.
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class).putExtra(CutpasteActivity.photoPathKey, broken.getPath());
        CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        editor.findViewById(R.id.kp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AdjustmentFragment adjust = (AdjustmentFragment) editor.findFragment(AdjustmentFragment.class.getName());
        // Position 1 of the adjustment list is taken as brightness.
        adjust.recyclerView.getLayoutManager().findViewByPosition(1).performClick(); // brightness
        View bar = adjust.startPointSeekBar;
        // A tap at 90 % of the bar's width is expected to give a positive brightness.
        EditorStickerJobsTest.tap(editor, bar, bar.getWidth() * 0.9f, bar.getHeight() / 2f);
        // The value must be stored in adjustmentData even though no photo is shown.
        assertTrue(editor.adjustmentData.getBrightnessIntensity() > 0);
    }
}
