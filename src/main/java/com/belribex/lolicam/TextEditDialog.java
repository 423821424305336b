/*
 * Shows a text input for a text sticker. The caller sets text, style and callback before showing
 * the dialog, since onCreate reads them once to fill the input.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.belribex.macaronpink.R;

/**
 * Edits the text of a text sticker: an input prefilled with text, in the sticker's font when it
 * has a style. OK closes the dialog and hands the typed text to callback.
 */
public class TextEditDialog extends BaseDialog {
    public interface Callback {
        void onConfirm(String text);
    }

    public String text;
    public TextStyle style;
    public StickerItem item;
    public Callback callback;

    public TextEditDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.dialog_text_edit);
        final EditText input = (EditText) findViewById(R.id.text_edit_input);
        input.setText(text);
        // Without a style the input keeps its default font.
        if (style != null) {
            input.setTypeface(style.typeface);
        }
        closeButton(R.id.text_edit_ok, v -> {
            // The text is read when OK is pressed; with no callback, the dialog only closes.
            if (callback != null) {
                callback.onConfirm(input.getText().toString());
            }
        });
        // Cancel closes the dialog without calling back.
        closeButton(R.id.text_edit_cancel, null);
    }
}
