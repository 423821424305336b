package com.belribex.lolicam;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.macaronpink.R;

/**
 * Exit confirmation. The texts travel in the arguments, so a fragment restored after recreation
 * shows them again.
 */
public class ExitPopupFragment extends ExitDialogFragment {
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
        View view = inflate(inflater, container, R.layout.fragment_exit_popup, R.id.exit_confirm, R.id.exit_cancel);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.exit_title)).setText(args.getString("title"));
        ((TextView) view.findViewById(R.id.exit_confirm)).setText(args.getString("confirm"));
        ((TextView) view.findViewById(R.id.exit_cancel)).setText(args.getString("cancel"));
        return view;
    }

    @Override
    ExitPopupListener listener() {
        return listener;
    }

    public interface ExitPopupListener {
        void onConfirmExit();

        void onCancel();
    }
}
