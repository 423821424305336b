/*
 * Window-less trampoline that reads a numeric type and a string from its launch intent and acts at
 * once. Type 1 opens typeStr as an APK file path for installation, and type 2 opens it through
 * FileUtils. Both report success to ActionReporter. Any other type does nothing, and the activity
 * always finishes.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

public class NotificationActivity extends BaseActivity {
    public static String EXTRA_TYPE = "type";
    public static String EXTRA_TYPE_STR = "typeStr";

    private Intent launchIntent;
    private int type;
    private String typeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        initData();
        checkAppIntegrity();
    }

    @Override
    protected final void initData() {
        this.launchIntent = getIntent();

        // EXTRA_TYPE must hold a decimal string; if it is missing or non-numeric, Integer.valueOf
        // throws NumberFormatException.
        this.type = Integer.valueOf(launchIntent.getStringExtra(EXTRA_TYPE));
        this.typeStr = launchIntent.getStringExtra(EXTRA_TYPE_STR);
    }

    @Override
    protected final void checkAppIntegrity() {
        ActionReporter reporter = new ActionReporter(this);

        switch (type) {
            case 1: // install the apk
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // typeStr is expected to be an absolute file path, which becomes a file: URI.
                Uri uri = Uri.parse("file://" + typeStr);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                startActivity(intent);
                reporter.report(ActionReporter.RESULT_SUCCESS);
                break;

            case 2: // open a file
                FileUtils.openFile(typeStr, this, "");
                reporter.report(ActionReporter.RESULT_SUCCESS);
                break;
        }

        // Runs for every type, so the screen never stays open.
        finish();
    }
}
