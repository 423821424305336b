package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belribex.lolicam.text.entity.StyleTextBean;
import com.belribex.lolicam.text.entity.TextBean;
import com.belribex.macaronpink.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Tapping a selected text sticker edits its text in TextEditDialog; empty text falls back to the hint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextStickerListenerTest {
    static void typeAndConfirm(String text) {
        TextEditDialog dialog = (TextEditDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.text_edit_input)).setText(text);
        dialog.findViewById(R.id.text_edit_ok).performClick();
    }

    @Test
    public void editFlowSetsTheTypedText() {
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        EditorPage editor = EditorPage.newInstance(null);
        host.addFragment(editor, EditorHost.PANEL, 0, 0, "editor", true);
        shadowOf(Looper.getMainLooper()).idle();
        editor.styleTextBeans.put(7, new Gson().fromJson("{textStyleId:'7'}", StyleTextBean.class));
        editor.textBeans.put(7, new Gson().fromJson("{word:{text:'Hi'}}", TextBean.class));
        TextStickerDrawable drawable = new TextStickerDrawable(host,
                new BitmapDrawable(host.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)))
                .setImageWidth(200).setImageHeight(100).setTextArea(null, new Rect(20, 20, 180, 80));
        StickerView sticker = new StickerView("7", "text://Hi", host, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 300, 300, 1f);
        sticker.isText = true;
        sticker.setCallBack(editor.new TextStickerCallback(drawable));
        editor.stickerContainer.addView(sticker);
        editor.stickerViews.add(sticker);
        editor.selectSticker(sticker);
        Bitmap before = sticker.bitmap;

        sticker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
        sticker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 300, 0));
        typeAndConfirm("Hello");
        assertEquals("text://Hello", sticker.path);
        assertEquals("Hello", drawable.text);
        assertNotSame(before, sticker.bitmap);

        sticker.listener.onStickerText(sticker, sticker.path);
        typeAndConfirm("");
        assertEquals("text://" + host.getString(R.string.gd), sticker.path);
        assertEquals(host.getString(R.string.gd), drawable.text);
    }
}
