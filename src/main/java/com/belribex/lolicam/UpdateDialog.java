/*
 * Reads the stored update answer when created, fills in the version and content text, and wires
 * the button to an ACTION_VIEW intent for the url. Nothing is fetched here; the dialog shows
 * whatever was stored last.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belribex.macaronpink.R;

import org.json.JSONObject;

/**
 * Shows the update saved under AppPrefs.updateInfoKey (the update.php answer: data.version,
 * data.content, data.url). The button opens the download url; the dialog stays, so a forced
 * update made non-cancellable by the caller cannot be passed.
 */
public class UpdateDialog extends BaseDialog {

    public UpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.dialog_update);
        String json = getContext().getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AppPrefs.updateInfoKey, "");
        JSONObject data = null;
        try {
            // An empty or malformed stored string throws, and the exception is ignored; a missing
            // "data" object gives null.
            data = new JSONObject(json).optJSONObject("data");
        } catch (Exception e) {
        }
        // Falls back to an empty object, so each optString below yields "" instead of failing.
        if (data == null) {
            data = new JSONObject();
        }
        ((TextView) findViewById(R.id.update_version))
                .setText(getContext().getString(R.string.update_version, data.optString("version")));
        ((TextView) findViewById(R.id.update_content)).setText(data.optString("content"));
        final String url = data.optString("url");
        findViewById(R.id.update_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no app can handle the url, the click does nothing. The dialog is never
                // dismissed from here.
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }
}
