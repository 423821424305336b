/*
 * Builds a horizontal RecyclerView with CategoryTabAdapter outside any activity and gives it two
 * blank items. It selects index 1, lays the list out by hand, and checks that each tab's indicator
 * and text colour follow its selected state.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belribex.macaronpink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The tab strip's state lists built by BackgroundBuilder follow the selected tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryTabAdapterTest {
    @Test
    public void selectedTabShowsSelectedIndicatorAndTextColour() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false));
        CategoryTabAdapter adapter = new CategoryTabAdapter(app);
        list.setAdapter(adapter);
        adapter.setData(Arrays.asList(new Object(), new Object()), true);
        adapter.setSelectedIndex(1);
        // The list is attached to no window, so no layout pass runs by itself. Measuring exactly
        // 1080 by 200 and laying it out creates the two child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);

        View plain = list.getChildAt(0);
        View selected = list.getChildAt(1);
        // getCurrent() returns the drawable that the state list picked for the view's current
        // state: a LayerDrawable when unselected and a GradientDrawable when selected.
        assertTrue(((ImageView) plain.findViewById(R.id.m3)).getDrawable().getCurrent() instanceof LayerDrawable);
        assertTrue(((ImageView) selected.findViewById(R.id.m3)).getDrawable().getCurrent() instanceof GradientDrawable);
        // The unselected tab must use colour dv and the selected one du.
        assertEquals(app.getResources().getColor(R.color.dv), ((TextView) plain.findViewById(R.id.m2)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.du), ((TextView) selected.findViewById(R.id.m2)).getCurrentTextColor());
    }
}
