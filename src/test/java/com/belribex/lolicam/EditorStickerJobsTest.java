/*
 * Drives the photo editor through Robolectric against a local BackendServer that starts once for
 * the class and whose address is copied into ApiConfig before each test. Each test repeats its
 * steps for two photo sizes, one tall (60 x 80) and one wide (160 x 60), and opens a fresh editor
 * for each size. The touch helpers turn view-relative points into window coordinates and send
 * down, optional move and up events through the activity, so hit testing runs through the real
 * view tree. They then drain the main looper so posted work is done before any assertion. The
 * tests cover the sticker tool panel and delete handle, re-tapping a text sticker, and drags of
 * the scale handle and the crop box edges.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.entity.HdCanvas;
import com.belribex.macaronpink.R;
import com.belribex.stubserver.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stickers on the editor screen: deleting them, the sticker edit panel, a text sticker tapped again. */
@RunWith(RobolectricTestRunner.class)
public class EditorStickerJobsTest {
    /**
     * Shared by every test in the class; it is started before the first test and stopped after the
     * last.
     */
    private static BackendServer server;
    /**
     * Pairs of {width, height}; open names each PNG after its width, so the two sizes get separate
     * files.
     */
    private static final int[][] PHOTOS = {{60, 80}, {160, 60}};

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        // Tests never assume a port; they read the address back through baseUrl.
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // ApiConfig.baseUrl is a static field, so it is set again before every test in case
        // another test class left a different address in it.
        ApiConfig.baseUrl = server.baseUrl();
    }

    /**
     * setup runs the activity through create, start and resume. The await shows the photo can
     * finish decoding after setup returns, and every test here needs the decoded bitmap before it
     * touches the canvas.
     */
    static CutpasteActivity open(int[] size) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class).putExtra(
                CutpasteActivity.photoPathKey, EditorPageSaveTest.png("photo" + size[0] + ".png", size[0], size[1]));
        final CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        await(() -> editor.editorView.decodedBitmap != null);
        return editor;
    }

    /** A finger tapping (x, y) of the view, through the activity's window. */
    public static void tap(Activity activity, View v, float x, float y) {
        drag(activity, v, x, y, 0, 0);
    }

    /** A finger put on (x, y) of the view and moved by (dx, dy) before it lifts, through the activity's window. */
    public static void drag(Activity activity, View v, float x, float y, float dx, float dy) {
        // getLocationInWindow gives the view's left and top in window pixels, and adding them
        // turns a view-relative point into the coordinates dispatchTouchEvent expects. For
        // example, a view at (0, 120) tapped at (30, 40) gets an event at (30, 160).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        float fromX = at[0] + x, fromY = at[1] + y;
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // A zero offset sends no MOVE, so a tap is a plain DOWN and UP 40 ms apart; a drag's MOVE
        // lands at 20 ms, already at the end point.
        if (dx != 0 || dy != 0) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, fromX + dx, fromY + dy, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, fromX + dx, fromY + dy, 0));
        // Click handlers and layout passes that the touch handling posts only run when the main
        // looper idles, so every helper drains it before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the middle of the view, which it must reach, through the activity's window. */
    public static void touch(Activity activity, View v) {
        // The event goes to whatever view is on top at that point, so a covered button would not
        // receive it; that is why it must reach the view.
        tap(activity, v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A finger on the middle of the button, which it must reach. */
    static void press(CutpasteActivity editor, int id) {
        touch(editor, editor.findViewById(id));
    }

    /** Taps the list item at position of the panel's list. */
    static void pick(CutpasteActivity editor, int list, int position) throws Exception {
        // The RecyclerView may not have bound the item yet, so this waits until a holder exists at
        // that position. performClick then calls the item's listener directly, with no touch
        // dispatch.
        await(() -> ((RecyclerView) editor.findViewById(list)).findViewHolderForAdapterPosition(position) != null);
        ((RecyclerView) editor.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePanelFlipsAndDeletesTheSelectedStickerAndOneDeletedByItsHandleLeavesTheSave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int[] photo : PHOTOS) {
            CutpasteActivity editor = open(photo);
            EditorPage page = editor.editorView;
            editor.findViewById(R.id.l1).performClick();
            pick(editor, R.id.i3, 1);
            // Picking again adds a second sticker rather than replacing the first, and the newest
            // one becomes currentSticker.
            pick(editor, R.id.i3, 1);
            StickerView kept = page.stickerViews.get(0), flipped = page.stickerViews.get(1);
            assertSame(flipped, page.currentSticker);

            press(editor, R.id.editor_tool);
            assertEquals(View.VISIBLE, page.bottomPanel.getVisibility());
            press(editor, R.id.editor_flip);
            press(editor, R.id.editor_resize);
            // Only the selected sticker is mirrored; kept, added earlier, is untouched.
            assertTrue(flipped.mirrored && !kept.mirrored);
            press(editor, R.id.editor_delete);
            assertNull(flipped.getParent());
            assertNull(page.currentSticker);

            editor.findViewById(R.id.l1).performClick();
            pick(editor, R.id.i3, 1);
            StickerView deleted = page.currentSticker;
            // The origin (0, 0) of the sticker's own coordinates, mapped through its matrix, gives
            // the view position of its top-left corner. The asserts that follow show that a tap
            // there deletes the sticker.
            float[] handle = {0, 0};
            deleted.getStickerMatrix().mapPoints(handle);
            tap(editor, deleted, handle[0], handle[1]);
            assertNull(deleted.getParent());
            assertEquals(1, page.stickerViews.size());
            // The deletion removes the sticker from both the view tree and stickerViews, and
            // clears the selection.
            assertSame(kept, page.stickerViews.get(0));
            assertNull(page.currentSticker);

            editor.findViewById(R.id.eb).performClick();
            // The save is started by eb. One second of looper time lets delayed main-thread work
            // run before the started services are read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Intent save = shadowOf(app).getNextStartedService();
            while (save.getAction() == null) { // the binding that watches the service
                save = shadowOf(app).getNextStartedService();
            }
            // Three stickers were added and two deleted, so the one layer shows that neither
            // deleted sticker reaches the HdCanvas handed to the service.
            assertEquals(1, ((HdCanvas) save.getParcelableExtra("com.belribex.extra.hdcanvas")).getLayers().size());
        }
    }

    @Test
    public void aTextStickerTappedAfterThePanelClosedIsRestyledAndEditedInPlace() throws Exception {
        for (int[] photo : PHOTOS) {
            CutpasteActivity editor = open(photo);
            EditorPage page = editor.editorView;
            editor.findViewById(R.id.l7).performClick();
            await(() -> editor.textPanel.textStyles.get(0) != null); // the styles replace the placeholders
            pick(editor, R.id.ix, 0);
            // The styled text sticker appears only after the chosen style has been handled
            // asynchronously, so the count is awaited.
            await(() -> page.stickerViews.size() == 1);
            for (int round = 0; round < 2; round++) {
                editor.findViewById(R.id.fe).performClick(); // the text panel's OK
                shadowOf(Looper.getMainLooper()).idle();
                StickerView text = page.stickerViews.get(0);
                // After OK, both the selection and the panel are gone, so the next tap tests
                // reopening them from the canvas alone.
                assertFalse(text.isSelected() || editor.isFragmentVisible(editor.textPanel));
                tap(editor, text, text.centerPoint.x, text.centerPoint.y);
                assertTrue(text.isSelected() && editor.isFragmentVisible(editor.textPanel));
                assertSame(text, page.currentTextSticker);
                if (round == 0) {
                    pick(editor, R.id.ix, 0); // restyled: the sticker is replaced, not doubled
                } else {
                    tap(editor, text, text.centerPoint.x, text.centerPoint.y);
                    TextStickerListenerTest.typeAndConfirm("Hello");
                    assertEquals("text://Hello", text.path);
                }
                // Holds after both rounds: neither restyling nor editing adds a sticker.
                assertEquals(1, page.stickerViews.size());
            }
        }
    }

    @Test
    public void theStickersScaleHandleAndTheCropBoxEdgesTakeDragsAllOverThePhoto() throws Exception {
        for (int[] photo : PHOTOS) {
            CutpasteActivity editor = open(photo);
            EditorPage page = editor.editorView;
            editor.findViewById(R.id.l1).performClick();
            pick(editor, R.id.i3, 1);
            StickerView sticker = page.currentSticker;
            RectF area = page.compositionRect();
            // The 2 px inset keeps each spot just inside the composition, so the drag ends on the
            // photo and not on its border.
            area.inset(2, 2);
            // Spots on the photo's sides and corners; the canvas ends above the open sticker list.
            float[][] spots = {{area.right, area.centerY()}, {area.right, area.top}, {area.left, area.top}, {area.left, area.centerY()},
                    {area.left, area.bottom}, {area.right, area.bottom}};
            for (float[] spot : spots) {
                // The handle is taken to the spot, then taken from there a little toward the centre.
                drag(editor, sticker, sticker.controlPoint.x, sticker.controlPoint.y,
                        spot[0] - sticker.controlPoint.x, spot[1] - sticker.controlPoint.y);
                // The handle must follow the finger to within 2 px, so the drag is not stopped or
                // clamped anywhere over the photo.
                assertEquals(spot[0], sticker.controlPoint.x, 2);
                assertEquals(spot[1], sticker.controlPoint.y, 2);
                float scale = sticker.scale;
                drag(editor, sticker, spot[0], spot[1], (sticker.centerPoint.x - spot[0]) / 4, (sticker.centerPoint.y - spot[1]) / 4);
                // The tolerance, scale / 20, is 5 % of the scale before the drag.
                assertEquals(scale * 3 / 4, sticker.scale, scale / 20);
            }

            // ks opens the crop panel, whose view becomes cropView.
            editor.findViewById(R.id.ks).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View crop = page.cropView;
            // Each edge is grabbed 2 px inside the box and pulled 20 px inward. The expected
            // result is the starting box inset by 20 on every side; a box spanning 0..60 across
            // becomes 20..40.
            RectF box = page.cropView.getCropRect();
            drag(editor, crop, box.right - 2, box.centerY(), -20, 0);
            drag(editor, crop, box.left + 2, box.centerY(), 20, 0);
            drag(editor, crop, box.centerX(), box.top + 2, 0, 20);
            drag(editor, crop, box.centerX(), box.bottom - 2, 0, -20);
            box.inset(20, 20);
            assertEquals(box, page.cropView.getCropRect());
        }
    }
}
