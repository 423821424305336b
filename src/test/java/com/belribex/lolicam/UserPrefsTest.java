package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPrefsTest {
    private int calls;

    @Test
    public void proOnlyThroughSetterAndListenerHearsTheChange() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(UserPrefs.isProUser(app, false, "pro", "premium"));
        UserPrefs.ProStateListener listener = () -> calls++;
        UserPrefs.registerProListener(app, listener, false, "pro", "premium");
        UserPrefs.registerProListener(app, listener, false, "pro", "premium");

        UserPrefs.setPro(app, true);
        UserPrefs.setPro(app, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UserPrefs.isProUser(app, false, "pro", "premium"));
        assertEquals(1, calls);
        Map<String, String> params = new HashMap<>();
        UserPrefs.attachProStatus(app, params);
        assertEquals("1", params.get("isPay"));
    }
}
