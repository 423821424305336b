package com.belribex.lolicam;

import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the exit confirmations: a dialog without a title whose confirm and cancel buttons reach
 * the subclass's listener. The listener does not survive recreation; the host sets it again.
 */
public abstract class ExitDialogFragment extends DialogFragment {
    abstract ExitPopupFragment.ExitPopupListener listener();

    /** Inflates layout without a title bar and wires its confirm and cancel buttons. */
    final View inflate(LayoutInflater inflater, ViewGroup container, int layout, int confirmId, int cancelId) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(layout, container, false);
        view.findViewById(confirmId).setOnClickListener(v -> {
            if (listener() != null) {
                listener().onConfirmExit();
            }
        });
        view.findViewById(cancelId).setOnClickListener(v -> {
            if (listener() != null) {
                listener().onCancel();
            }
        });
        return view;
    }

    /** True once the fragment is added, so a second back press does not add it twice. */
    public boolean isShowing() {
        return isAdded();
    }
}
