package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The nine crop tools report reset, rotate, turn, free and the five ratios; the slider sends changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CutphotoPanelFragmentTest {
    @Test
    public void toolsReportTheirActionsAndSliderSendsAngleChanges() {
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        final List<String> calls = new ArrayList<>();
        CutphotoPanelFragment panel = new CutphotoPanelFragment();
        panel.listener = new CutphotoPanelFragment.PanelListener() {
            public void onSlide(float angle) { calls.add("slide" + angle); }
            public void onSelect(int i) { calls.add("select" + i); }
            public void onShow() { calls.add("reset"); }
            public void onHide() { calls.add("turn"); }
            public void onStart() { calls.add("rotate"); }
            public void onStop() { calls.add("free"); }
        };
        host.addFragment(panel, EditorHost.PANEL, 0, 0, "panel", true);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 9; i++) {
            panel.adapter.itemClickListener.onItemClick(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("free", "reset", "rotate", "turn", "free", "select1", "select4", "select3",
                "select16", "select9"), calls);

        calls.clear();
        SliderFragment slider = (SliderFragment) host.findFragment(SliderFragment.class.getName());
        assertNotNull(slider);
        SeekBar seek = slider.seekBar;
        seek.setProgress(55);
        seek.setProgress(50);
        slider.getView().findViewById(com.belribex.macaronpink.R.id.slider_cancel).performClick();
        assertEquals(Arrays.asList("slide10.0", "slide-5.0", "slide-5.0", "rotate"), calls);
    }
}
