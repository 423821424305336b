/*
 * One dialog with two modes chosen by the constructor: a spinner that shows a message, or a login
 * prompt whose type sets its text and buttons. onCreate picks the layout from type. The prompt's
 * buttons report to listener, which must be set before any button is tapped.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belribex.macaronpink.R;

/**
 * Spinner with a message, shown while work runs in the background.
 */
public class LoadingDialog extends BaseDialog {
    private final String message;
    /** The login prompt shown instead of the spinner: BindingActivity's mode + 1; 0 for the spinner. */
    private final int type;
    public LoadingDialogListener listener;

    /** Answers of the login prompt. */
    public interface LoadingDialogListener {
        void onConfirm();

        void onCancel();

        /** 1 = QQ, 2 = WeChat. */
        void onPlatformSelected(int code);
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
        this.type = 0;
    }

    /**
     * The login prompt: type 1 asks to bind this device (confirm, cancel), type 2 to sign in
     * (confirm = WeChat, or QQ / WeChat, cancel), higher types to choose the account (QQ / WeChat, cancel).
     */
    public LoadingDialog(Context context, int type) {
        super(context);
        this.message = null;
        this.type = type;
    }

    private void showPrompt() {
        setLayout(R.layout.dialog_login);
        ((TextView) findViewById(R.id.login_message)).setText(getContext().getResources().getStringArray(R.array.login_prompts)[Math.min(type, 3) - 1]);
        // Confirm shows for types 1 and 2, and the QQ and WeChat buttons show for type 2 and up,
        // so type 2 shows all three.
        findViewById(R.id.login_confirm).setVisibility(type <= 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.login_qq).setVisibility(type >= 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.login_wechat).setVisibility(type >= 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.login_confirm).setOnClickListener(v -> listener.onConfirm());
        findViewById(R.id.login_qq).setOnClickListener(v -> listener.onPlatformSelected(1));
        findViewById(R.id.login_wechat).setOnClickListener(v -> listener.onPlatformSelected(2));
        findViewById(R.id.login_cancel).setOnClickListener(v -> {
            listener.onCancel();
            // Only cancel dismisses the dialog here; the other buttons leave closing to the
            // listener.
            dismiss();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (type != 0) {
            showPrompt();
            // Returning here keeps the spinner layout from replacing the prompt.
            return;
        }
        setLayout(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_message)).setText(message);
    }
}
