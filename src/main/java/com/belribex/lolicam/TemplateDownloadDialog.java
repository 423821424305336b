/*
 * Shows a spinner dialog while a template's zip is fetched into the cache, and closes it when the
 * fetch ends, whatever the outcome. The view is built in code in onCreate. The cache check and
 * download start in onStart, so they run each time the dialog is shown.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belribex.lolicam.entity.TemplateInfo;
import com.belribex.macaronpink.R;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a template's zip and unpacks it where StickerStore looks for it, showing a spinner;
 * dismisses itself when done. A template already unpacked is not fetched again.
 */
public final class TemplateDownloadDialog extends Dialog {
    private final TemplateInfo.Template template;

    public TemplateDownloadDialog(Activity activity, TemplateInfo.Template template) {
        super(activity);
        this.template = template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp of padding goes around the content and between the spinner and the text.
        int pad = DensityUtil.dpToPx(getContext(), 16.0f);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(R.string.content_template_downloading);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        File dir = StickerStore.templateDir(getContext(), template.getId());
        // An existing folder means the template is ready, so the dialog closes without a download.
        if (dir.isDirectory()) {
            dismiss();
            return;
        }
        // The zip is saved as ID.zip beside the folder, the same name StickerStore.add uses.
        FileDownloadCallbacks.download(template.getZipurl(), new FileDownloadCallbacks.Callback(dir.getPath() + ".zip") {
            @Override
            public void onResult(int code, Object file) {
                // Closes on any status code, success or not.
                dismiss();
            }

            @Override
            public void onError(IOException e) {
                dismiss();
            }
        });
    }
}
