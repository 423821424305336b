/*
 * Shows the exit popup in a bare FragmentActivity under a plain Application, so none of the app's
 * startup code runs. The test checks that the title is bound to its TextView and that each button
 * reaches its own listener method, in the order of the clicks.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.belribex.macaronpink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExitPopupFragmentTest {
    /**
     * Callbacks append their names here, so a single string comparison checks both which methods
     * ran and in what order.
     */
    private final StringBuilder calls = new StringBuilder();

    @Test
    public void buttonsReachTheListenerOfTheShownPopup() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ExitPopupFragment popup = ExitPopupFragment.newInstance("Leave?", "Exit", "Stay");
        // The listener is set before show, so it is in place before the popup's view exists.
        popup.listener = new ExitPopupFragment.ExitPopupListener() {
            @Override
            public void onConfirmExit() {
                calls.append("confirm ");
            }

            @Override
            public void onCancel() {
                calls.append("cancel ");
            }
        };
        popup.show(activity.getSupportFragmentManager(), "exit");
        // show commits a fragment transaction that runs later; idling the main looper runs it, so
        // getView is non-null below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(popup.isShowing());
        assertEquals("Leave?", ((TextView) popup.getView().findViewById(R.id.exit_title)).getText().toString());
        popup.getView().findViewById(R.id.exit_cancel).performClick();
        popup.getView().findViewById(R.id.exit_confirm).performClick();
        // Cancel comes first and confirm second, matching the click order, and neither click ran
        // the other method.
        assertEquals("cancel confirm ", calls.toString());
    }
}
