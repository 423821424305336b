package com.belribex.lolicam.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Strokes are drawn from touches into the cache; undo and redo move them LIFO and the cache follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrawlViewTest {
    static void stroke(ScrawlView v, float y) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, y, 0));
    }

    @Test
    public void strokesUndoAndRedoInStackOrder() {
        ScrawlView v = new ScrawlView(RuntimeEnvironment.getApplication(), null);
        v.layout(0, 0, 100, 100);
        v.enabled = true;
        v.hasLines = true;
        v.lineColor = Color.RED;
        v.lineWidths.addAll(Arrays.asList(4, 10));
        v.setWidthPosition(1);
        stroke(v, 20);
        stroke(v, 60);
        assertEquals(Color.RED, v.cacheBitmap.getPixel(50, 24));
        assertEquals(0, v.cacheBitmap.getPixel(50, 30));
        Object first = v.undoneStrokes.get(0), second = v.undoneStrokes.get(1);

        // Undo as the brush panel's listener does it: the newest visible stroke goes on the stack.
        v.history.entries.add(v.undoneStrokes.remove(1));
        v.history.entries.add(v.undoneStrokes.remove(0));
        assertTrue(v.canRedo());
        v.redraw();
        assertEquals(0, v.cacheBitmap.getPixel(50, 60));
        v.undoneStrokes.add(v.history.entries.remove(v.history.entries.size() - 1));
        v.redraw();
        assertEquals(Arrays.asList(first), v.undoneStrokes);
        assertEquals(Arrays.asList(second), v.history.entries);
        assertEquals(Color.RED, v.cacheBitmap.getPixel(50, 20));
        assertEquals(0, v.cacheBitmap.getPixel(50, 60));
        // A new stroke empties the redo stack.
        stroke(v, 80);
        assertTrue(v.history.isEmpty());
    }
}
