package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.brush.entity.ScrawlFile;
import com.belribex.macaronpink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The brush list from assets/b (the app's own start sets up Fresco): a free brush is handed on, a locked one opens the paywall instead. */
@RunWith(RobolectricTestRunner.class)
public class BrushFileAdapterTest {
    @Test
    public void freeBrushIsChosenAndLockedBrushOpensPaywall() {
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        final List<String> calls = new ArrayList<>();
        BrushPanel panel = BrushPanel.newInstance();
        panel.listener = new BrushPanel.BrushListener() {
            public void onBrushLoaded(ScrawlFile file) { calls.add(file.getBrushName()); }
            public void onClearAll() { }
            public void onRedo() { }
            public void onUndo() { }
            public void onStrokeStart() { calls.add("start"); }
            public void onStrokeStop() { }
            public void onWidthChanged(int position) { }
        };
        host.addFragment(panel, EditorHost.PANEL, 0, 0, "brush", true);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) panel.getView().findViewById(R.id.brush_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        assertEquals(3, list.getChildCount());
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        assertEquals(java.util.Arrays.asList("start", "pen", "dash"), calls);
        assertEquals(PaymentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
