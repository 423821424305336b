/*
 * Checks that AppPrefs.load fills its static fields from saved values. It first reads the
 * defaults, then saves strings, a count and flags and loads again, so "true" becomes a boolean and
 * "5" and "1" become numbers. putLong is expected to update the matching static field at once,
 * without another load.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPrefsTest {
    @Test
    public void loadReadsWhatTheConfigSaved() {
        Application app = RuntimeEnvironment.getApplication();
        // The first load, before anything is saved, shows the defaults: 3 popups and no update
        // check.
        AppPrefs.load(app);
        assertEquals(3, AppPrefs.maxProPopupCount);
        assertFalse(AppPrefs.needUpdateCheck);

        AppPrefs.save(app, AppPrefs.appStatusKey, "false");
        AppPrefs.save(app, AppPrefs.needUpdateCheckKey, "true");
        AppPrefs.save(app, AppPrefs.maxProPopupCountKey, "5");
        AppPrefs.save(app, AppPrefs.stickerFlagKey, "1");
        AppPrefs.putLong(app, AppPrefs.newTemplateFlagKey, 1L);
        AppPrefs.load(app);

        assertEquals("false", AppPrefs.appStatus);
        assertTrue(AppPrefs.needUpdateCheck);
        assertEquals(5, AppPrefs.maxProPopupCount);
        assertEquals(1L, AppPrefs.stickerFlag);
        assertEquals(1L, AppPrefs.newTemplateFlag);
        // No load follows, so the check below shows putLong updating stickerFlag directly.
        AppPrefs.putLong(app, AppPrefs.stickerFlagKey, 0L);
        assertEquals(0L, AppPrefs.stickerFlag);
    }
}
