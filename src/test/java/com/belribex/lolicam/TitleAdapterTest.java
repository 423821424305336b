package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belribex.macaronpink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The adapter base inflates, binds and reports taps through a first-commit adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TitleAdapterTest {
    @Test
    public void bindsRowsAndReportsTappedPosition() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        TitleAdapter adapter = new TitleAdapter(app);
        final List<Integer> taps = new ArrayList<>();
        adapter.itemClickListener = new BaseMultiTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                taps.add(position);
            }
        };
        list.setAdapter(adapter);
        adapter.setData(Arrays.<Object>asList(android.R.string.ok, android.R.string.cancel), true);
        adapter.setSelectedPosition(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getChildCount());
        View last = list.getChildAt(1);
        assertEquals(app.getString(android.R.string.cancel), ((TextView) last.findViewById(R.id.n1)).getText().toString());
        assertEquals(View.GONE, last.findViewById(R.id.nb).getVisibility());
        assertEquals(View.VISIBLE, last.findViewById(R.id.el).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.el).getVisibility());

        last.performClick();
        assertEquals(Arrays.asList(1), taps);
    }
}
