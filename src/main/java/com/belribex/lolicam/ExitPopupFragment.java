package com.belribex.lolicam;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belribex.macaronpink.R;

/**
 * Exit confirmation. The texts travel in the arguments, so a fragment restored after recreation
 * shows them again; the listener does not, and the host sets it again.
 */
public class ExitPopupFragment extends DialogFragment {
    public ExitPopupListener listener;

    public static ExitPopupFragment newInstance(String title, String confirm, String cancel) {
        ExitPopupFragment fragment = new ExitPopupFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("confirm", confirm);
        args.putString("cancel", cancel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_exit_popup, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.exit_title)).setText(args.getString("title"));
        Button confirm = (Button) view.findViewById(R.id.exit_confirm);
        confirm.setText(args.getString("confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmExit();
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.exit_cancel);
        cancel.setText(args.getString("cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return view;
    }

    /** True once the fragment is added, so a second back press does not add it twice. */
    public boolean isShowing() {
        return isAdded();
    }

    public interface ExitPopupListener {
        void onConfirmExit();

        void onCancel();
    }
}
