package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belribex.macaronpink.R;

/**
 * Question with confirm and cancel buttons. Both close the dialog; confirm then calls
 * confirmListener.
 */
public class ConfirmDialog extends Dialog {
    private final String message;
    private final String confirmText;
    private final String cancelText;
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        Button confirm = (Button) findViewById(R.id.confirm_ok);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        Button cancel = (Button) findViewById(R.id.confirm_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
