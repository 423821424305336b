package com.belribex.lolicam;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.belribex.macaronpink.R;

/**
 * Edits the text of a text sticker: an input prefilled with text, in the sticker's font when it
 * has a style. OK closes the dialog and hands the typed text to callback.
 */
public class TextEditDialog extends Dialog {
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_text_edit);
        final EditText input = (EditText) findViewById(R.id.text_edit_input);
        input.setText(text);
        if (style != null) {
            input.setTypeface(style.typeface);
        }
        findViewById(R.id.text_edit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onConfirm(input.getText().toString());
                }
            }
        });
        findViewById(R.id.text_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
