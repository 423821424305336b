/*
 * A bare activity that hosts editor fragments in tests, with two stacked FrameLayouts: one with id
 * PANEL for the fragment under test, and one with R.id.dq for the slider.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.belribex.macaronpink.R;

/** Test host for editor fragments: a panel container and the slider container R.id.dq. */
public class EditorHost extends HostActivity {
    /**
     * Id set in code on the panel container; tests pass it to addFragment as the target.
     */
    static final int PANEL = 0x7f0effff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        FrameLayout panel = new FrameLayout(this);
        panel.setId(PANEL);
        FrameLayout slider = new FrameLayout(this);
        slider.setId(R.id.dq);
        root.addView(panel);
        root.addView(slider);
        setContentView(root);
    }
}
