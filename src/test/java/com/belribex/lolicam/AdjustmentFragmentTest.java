/*
 * Puts AdjustmentFragment into a FragmentActivity and uses its list of adjustment modes. A
 * listener records selections and intensities in one list, so their order and count show what was
 * reported. A free mode is picked and a tap on its double-ended seek bar is checked. A tap on a
 * paid mode should start the paywall and leave the earlier selection in place.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.belribex.lolicam.entity.Adjustment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdjustmentFragmentTest {

    @Test
    public void stripReportsChosenModeAndItsValueAndSendsPaidModesToPayment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AdjustmentFragment fragment = AdjustmentFragment.newInstance();
        final List<Object> reports = new ArrayList<>();
        fragment.listener = new AdjustmentFragment.AdjustmentListener() {
            @Override
            public void onAdjustmentSelected(Adjustment adjustment) {
                reports.add(adjustment.getMode());
            }

            @Override
            public void onAdjustmentIntensity(Adjustment adjustment, int intensity) {
                reports.add(intensity);
            }
        };
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Idling the main looper lets the RecyclerView lay out its items, so findViewByPosition
        // returns views to click.
        shadowOf(Looper.getMainLooper()).idle();

        // The default list: bling (paid), brightness, contrast, ...
        assertEquals(10, fragment.adapter.getItemCount());
        fragment.recyclerView.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals(Adjustment.BRIGHTNESS, reports.get(0));
        assertEquals(View.VISIBLE, fragment.startPointSeekBar.getVisibility());
        // Brightness is double-ended: a tap at three quarters of the bar is +50.
        fragment.startPointSeekBar.layout(0, 0, 440, 40);
        // x = 10 + 420 * 0.75 = 325, three quarters along the track; for a double-ended range of
        // -100 to +100 that is +50.
        fragment.startPointSeekBar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 10 + 420 * 0.75f, 20, 0));
        assertEquals(50, reports.get(1));

        // Bling is paid: for a user who is not pro the paywall opens instead.
        fragment.recyclerView.getLayoutManager().findViewByPosition(0).performClick();
        // Still two reports: the paid mode was not reported as selected, and the paywall intent is
        // started instead.
        assertEquals(2, reports.size());
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belribex.anycam.binding.PaymentActivity", payment.getComponent().getClassName());
        assertEquals("从编辑Bling", payment.getStringExtra("startActivityFrom"));
        assertEquals(Adjustment.BRIGHTNESS, fragment.selectedAdjustment.getMode());
    }
}
