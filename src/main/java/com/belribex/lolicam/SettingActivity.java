/*
 * Builds its layout in code, with no XML: a vertical stack of padded text rows made by entry().
 * The title row has no click action, and the second row opens the feedback screen.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belribex.macaronpink.R;

/** Settings screen, opened from the home and album screens: the entries that have no other way in. */
public class SettingActivity extends BaseActivity {

    public static void launch(Activity from) {
        from.startActivity(new Intent(from, SettingActivity.class));
        // The custom enter and exit animations replace the default ones; Android applies them to
        // this transition only when they are set right after startActivity.
        from.overridePendingTransition(R.anim.s, R.anim.t);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The title row is given a null listener, so tapping it runs nothing.
        root.addView(entry(R.string.setting_title, null));
        root.addView(entry(R.string.fb, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingActivity.this is needed because a bare this here would be the anonymous
                // listener, not a Context.
                FeedbackActivity.start(SettingActivity.this);
            }
        }));
        setContentView(root);
    }

    private TextView entry(int textRes, View.OnClickListener listener) {
        TextView view = new TextView(this);
        // 16dp is converted for the screen density and used on all four sides of each row.
        int padding = DensityUtil.dpToPx(this, 16);
        view.setPadding(padding, padding, padding, padding);
        view.setText(textRes);
        view.setOnClickListener(listener);
        return view;
    }
}
