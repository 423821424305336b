/*
 * Robolectric tests that drive the editor's brush panel the way a user does, with clicks on its
 * buttons and touch events sent into the activity's window. They then check the doodle view by
 * rendering it into a bitmap. The helpers stroke and inked are package-visible, and
 * EditorSaveJobsTest reuses them. After each click that shows a panel, the main looper is idled so
 * that posted work, such as the panel's fragment transaction, has run before the panel is looked
 * up.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.macaronpink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's brush tab: a brush chosen from the list draws strokes from touches; undo and redo
 * take back and bring back the newest, a new stroke drops what was undone; a locked brush opens
 * the paywall instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushFileAdapterTest {
    /** A finger drawn across the editor's window, at height y of the doodle view. */
    static void stroke(CutpasteActivity editor, ScrawlView v, float y) {
        // The events go to the activity, so the view's offset in the window is added to each
        // coordinate. For example, a view at (0, 120) with y = 150 gets events at window y 270.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Each row holds an action and an x offset inside the view. Down at 10, move to 150 and up
        // at 300, all at height y, so the stroke is a horizontal line over x 10 to 300, which
        // covers the x = 12 that inked probes.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_UP, 300}}) {
            // One uptime t is used as both down time and event time for all three events, and the
            // meta state is 0.
            editor.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], at[0] + step[1], at[1] + y, 0));
        }
    }

    /** Whether the view, drawn as the screen draws it, shows ink at (12, y). */
    static boolean inked(ScrawlView v, int y) {
        // A new ARGB_8888 bitmap starts fully transparent (pixel value 0), so a non-zero pixel
        // means the view's draw put colour there.
        Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screen));
        return screen.getPixel(12, y) != 0;
    }

    @Test
    public void chosenBrushDrawsUndoRedoInStackOrderAndLockedBrushOpensPaywall() throws Exception {
        CutpasteActivity editor = ScreensEditorTest.openEditor();
        editor.findViewById(R.id.ky).performClick();
        // Lets the panel's fragment commit run, so findFragment finds it and its view exists.
        shadowOf(Looper.getMainLooper()).idle();
        View panel = editor.findFragment(BrushPanel.class.getName()).getView();
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.brush_list);
        ScrawlView view = editor.editorView.scrawlFragment.scrawlView;

        // The test expects list row 1 to set brushId to "2". The later checks and the locked-brush
        // case rely on that value.
        list.getChildAt(1).performClick(); // the dashed brush
        assertEquals("2", view.brushId);
        stroke(editor, view, 150);
        stroke(editor, view, 250);
        assertTrue(inked(view, 150) && inked(view, 250));
        // Undo takes back only the newest stroke, the one at 250, and leaves the older one at 150.
        panel.findViewById(R.id.brush_undo).performClick();
        assertTrue(inked(view, 150));
        assertFalse(inked(view, 250));
        panel.findViewById(R.id.brush_redo).performClick();
        assertTrue(inked(view, 250));
        // This undo followed by a new stroke must empty the redo history, so the redo that follows
        // cannot bring the line at 250 back.
        panel.findViewById(R.id.brush_undo).performClick();
        stroke(editor, view, 200);
        panel.findViewById(R.id.brush_redo).performClick();
        assertFalse(inked(view, 250));

        list.getChildAt(2).performClick(); // locked
        // The locked row starts PaymentActivity instead of choosing a brush, so brushId keeps the
        // "2" of the previous pick.
        assertEquals(PaymentActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", view.brushId);
    }

    @Test
    public void aBrushPanelRestoredWithTheScreenOpensAgainAndTakesPicks() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class)
                .putExtra(CutpasteActivity.photoPathKey, ScreensEditorTest.photo("edit.png"));
        // setup() runs the whole create/start/resume sequence, so the screen is live before the
        // brush panel is opened and then closed with back.
        ActivityController<CutpasteActivity> screen = Robolectric.buildActivity(CutpasteActivity.class, intent).setup();
        screen.get().findViewById(R.id.ky).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().onBackPressed(); // closes the brush panel
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() rebuilds the activity from its saved state. The panel fragment saved with it
        // must open again on the ky click and still pass picks to the new editor's ScrawlView.
        CutpasteActivity editor = screen.recreate().get();

        editor.findViewById(R.id.ky).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BrushPanel panel = (BrushPanel) editor.findFragment(BrushPanel.class.getName());
        assertTrue(editor.isFragmentVisible(panel));
        ((RecyclerView) panel.getView().findViewById(R.id.brush_list)).getChildAt(1).performClick(); // the dashed brush
        assertEquals("2", editor.editorView.scrawlFragment.scrawlView.brushId);
    }
}
