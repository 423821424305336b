/*
 * Checks StickerView's hit regions and touch handling, then the editor's resize, flip and delete
 * listeners on a sticker placed in an EditorPage hosted by EditorHost. sticker builds a 100 by 50
 * sticker centred on the given point at scale 1, and touch feeds single-pointer events straight
 * into onTouchEvent.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Stickers on the canvas: hit-testing, touch transforms and the flip/resize/delete listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerViewTest {
    static StickerView sticker(int cx, int cy) {
        return new StickerView("1", "/a.png", RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), cx, cy, 1f);
    }

    static void touch(StickerView v, int action, float x, float y) {
        v.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void hitTestFindsBodyAndHandlesOnlyWhenSelected() {
        StickerView v = sticker(200, 200);
        // Centred on 200,200, the body spans x 150 to 250 and y 175 to 225, so 250,225 is its
        // corner and 260,200 lies outside.
        assertEquals(StickerView.HIT_BODY, v.hitTest(220, 210));
        assertEquals(StickerView.HIT_NONE, v.hitTest(260, 200));
        assertEquals(StickerView.HIT_BODY, v.hitTest(250, 225));
        v.setSelected(true);
        // Once selected, the corners become handles: top-left delete, top-right flip, bottom-right
        // control.
        assertEquals(StickerView.HIT_DELETE, v.hitTest(150, 175));
        assertEquals(StickerView.HIT_FLIP, v.hitTest(250, 175));
        assertEquals(StickerView.HIT_CONTROL, v.hitTest(250, 225));
        // Turned a quarter, the 100 x 50 sticker stands 50 wide and 100 high.
        v.rotation = 90;
        v.updateMatrix();
        // Rotated, it spans x 175 to 225 and y 150 to 250, so 200,155 is inside and 240,200
        // outside.
        assertEquals(StickerView.HIT_BODY, v.hitTest(200, 155));
        assertEquals(StickerView.HIT_NONE, v.hitTest(240, 200));
    }

    @Test
    public void listenersFlipResizeAndDeleteTheTouchedSticker() {
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        EditorPage editor = EditorPage.newInstance(null);
        host.addFragment(editor, EditorHost.PANEL, 0, 0, "editor", true);
        shadowOf(Looper.getMainLooper()).idle();
        StickerView v = sticker(200, 200);
        editor.stickerContainer.addView(v);
        editor.stickerViews.add(v);
        editor.selectSticker(v);

        // A drag that starts on the body moves the centre by the same 30,40.
        touch(v, MotionEvent.ACTION_DOWN, 200, 200);
        touch(v, MotionEvent.ACTION_MOVE, 230, 240);
        touch(v, MotionEvent.ACTION_UP, 230, 240);
        assertEquals(230, v.centerPoint.x);
        assertEquals(240, v.centerPoint.y);
        // The control corner (280, 265) dragged to twice its distance from the centre, a quarter turn back.
        touch(v, MotionEvent.ACTION_DOWN, 280, 265);
        // From the centre 230,240 the offset goes from 50,25 to 50,-100: its length doubles from
        // 55.9 to 111.8 and its angle turns from 26.6 to -63.4 degrees.
        touch(v, MotionEvent.ACTION_MOVE, 280, 140);
        touch(v, MotionEvent.ACTION_UP, 280, 140);
        assertEquals(2f, v.scale, 0.01f);
        assertEquals(-90f, v.rotation, 0.5f);

        // The listeners act on the sticker the editor has selected; the scale must still read 2
        // afterwards while mirrored becomes true.
        new ResizeClickListener(editor).onClick(null);
        new FlipClickListener(editor).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2f, v.scale, 0.01f);
        assertTrue(v.mirrored);

        new DeleteClickListener(editor).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The sticker must leave both the editor's list and its container.
        assertFalse(editor.stickerViews.contains(v));
        assertNull(v.getParent());
    }
}
