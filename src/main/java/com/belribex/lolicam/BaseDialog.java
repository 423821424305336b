/*
 * Base for dialogs that set one title-less layout and wire buttons that first dismiss the dialog
 * and then run an optional action.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** Base of the app's plain dialogs: one layout without a title bar; buttons that close the dialog before they act. */
public abstract class BaseDialog extends Dialog {
    BaseDialog(Context context) {
        super(context);
    }

    /** Shows layout without a title bar. */
    final void setLayout(int layout) {
        // Must run before setContentView: Android throws when a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
    }

    /** Makes button id close the dialog and then call then (when not null); returns the button. */
    final View closeButton(int id, View.OnClickListener then) {
        // Must be called after setLayout. An id that is not in the layout gives null, and the next
        // line would fail.
        View button = findViewById(id);
        button.setOnClickListener(v -> {
            // Dismissing first lets the follow-up action open another dialog or screen with this
            // one already closed.
            dismiss();
            if (then != null) {
                then.onClick(v);
            }
        });
        return button;
    }
}
