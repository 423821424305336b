package com.belribex.lolicam;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belribex.macaronpink.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Exit confirmation with an interstitial ad image. The key names the screen being left
 * (MainActivity.mainKey or CutpasteActivity.compileKey) and picks the question.
 */
public class AdPopupFragment extends DialogFragment {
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
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_ad_popup, container, false);
        Bundle args = getArguments();
        // "compile" is CutpasteActivity.compileKey
        boolean leavingEditor = "compile".equals(args.getString("key"));
        ((TextView) view.findViewById(R.id.ad_popup_title))
                .setText(leavingEditor ? R.string.dialog_exit_edit : R.string.dialog_exit_app);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.ad_popup_image);
        String url = args.getString("image");
        if (url != null) {
            image.setImageURI(Uri.parse(url));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
        view.findViewById(R.id.ad_popup_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirmExit();
                }
            }
        });
        view.findViewById(R.id.ad_popup_cancel).setOnClickListener(new View.OnClickListener() {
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

    public interface AdPopupListener {
        void onConfirmExit();

        void onCancel();

        void onAdClick();
    }
}
