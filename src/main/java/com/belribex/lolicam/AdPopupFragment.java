/*
 * Extends the exit dialog with a title chosen by the key and a tappable ad image; newInstance
 * stores the arguments, and onCreateView reads them back. The listener field serves both roles:
 * listener() hands it to the base as the exit listener, and image taps go to its onAdClick.
 */
package com.belribex.lolicam;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.macaronpink.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Exit confirmation with an interstitial ad image. The key names the screen being left
 * (MainActivity.mainKey or CutpasteActivity.compileKey) and picks the question.
 */
public class AdPopupFragment extends ExitDialogFragment {
    public AdPopupListener listener;

    public static AdPopupFragment newInstance(String key, String imageUrl) {
        AdPopupFragment fragment = new AdPopupFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("image", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate comes from ExitDialogFragment and is given the layout plus the confirm and
        // cancel ids.
        View view = inflate(inflater, container, R.layout.fragment_ad_popup, R.id.ad_popup_confirm, R.id.ad_popup_cancel);
        Bundle args = getArguments();
        // "compile" is CutpasteActivity.compileKey
        boolean leavingEditor = "compile".equals(args.getString("key"));
        ((TextView) view.findViewById(R.id.ad_popup_title))
                .setText(leavingEditor ? R.string.dialog_exit_edit : R.string.dialog_exit_app);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.ad_popup_image);
        String url = args.getString("image");
        // With no image URL the view is left without an image but still takes taps.
        if (url != null) {
            image.setImageURI(Uri.parse(url));
        }
        image.setOnClickListener(v -> {
            // The listener is read at tap time, so it may be set after the view is created; with
            // none set, a tap does nothing.
            if (listener != null) {
                listener.onAdClick();
            }
        });
        return view;
    }

    @Override
    ExitPopupFragment.ExitPopupListener listener() {
        return listener;
    }

    public interface AdPopupListener extends ExitPopupFragment.ExitPopupListener {
        void onAdClick();
    }
}
