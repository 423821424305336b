/*
 * Shows a message with two labelled buttons from the dialog_confirm layout; the texts are fixed at
 * construction and applied in onCreate.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belribex.macaronpink.R;

/**
 * Question with confirm and cancel buttons. Both close the dialog; confirm then calls
 * confirmListener.
 */
public class ConfirmDialog extends BaseDialog {
    private final String message;
    private final String confirmText;
    private final String cancelText;
    /**
     * Read at click time, so it may be set any time before the tap; while it is null, confirm only
     * closes the dialog.
     */
    public View.OnClickListener confirmListener;

    public ConfirmDialog(Context context, String message, String confirmText, String cancelText) {
        super(context);
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        ((TextView) closeButton(R.id.confirm_ok, v -> {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        })).setText(confirmText);
        ((TextView) closeButton(R.id.confirm_cancel, null)).setText(cancelText);
    }
}
