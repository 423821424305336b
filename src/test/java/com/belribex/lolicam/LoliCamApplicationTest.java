/*
 * Runs under the application class named in the manifest and checks that its onCreate initialised
 * Fresco and took the base URL from the lolicam.baseUrl system property. The property is set
 * before the class and cleared after it, so no other test sees it.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the application named in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class LoliCamApplicationTest {
    private static final String BASE = "http://127.0.0.1:8999/";

    @BeforeClass
    public static void pointAtLocalServer() {
        // The property must exist before the application is created for the test, so it is set in
        // BeforeClass.
        System.setProperty("lolicam.baseUrl", BASE);
    }

    @AfterClass
    public static void reset() {
        System.clearProperty("lolicam.baseUrl");
    }

    @Test
    public void onCreateSetsUpPipelineAndBaseUrl() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LoliCamApplication);
        assertTrue(Fresco.hasBeenInitialized());
        // The value is copied exactly, trailing slash included.
        assertEquals(BASE, ApiConfig.baseUrl);
    }
}
