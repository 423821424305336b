/*
 * The title, message and button text are fixed at construction and put into dialog_popup in
 * onCreate. A null title hides the title view.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belribex.macaronpink.R;

/**
 * One-button message dialog. The button closes the dialog and then calls the listener.
 */
public class PopupDialog extends BaseDialog {
    private final String message;
    private final String title;
    private final String buttonText;
    /**
     * Public and read only when the button is pressed, so it may be set after the dialog is shown,
     * or left null.
     */
    public DialogListener listener;

    public PopupDialog(Context context, String message, String title, String buttonText) {
        super(context);
        this.message = message;
        this.title = title;
        this.buttonText = buttonText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.dialog_popup);
        TextView titleView = (TextView) findViewById(R.id.popup_title);
        titleView.setText(title);
        // A null title is still passed to setText, but the view is GONE, so nothing shows.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.popup_message)).setText(message);
        ((TextView) closeButton(R.id.popup_button, v -> {
            if (listener != null) {
                listener.onPopupClick();
            }
        })).setText(buttonText);
    }

    public interface DialogListener {
        void onPopupClick();
    }
}
