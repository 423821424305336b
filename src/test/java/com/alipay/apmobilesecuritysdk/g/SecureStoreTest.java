/*
 * Writes a value with the three-argument a.a and the Context overload, then reads each back with
 * the matching two-argument call. It also expects a read after the same-named system property is
 * cleared, shared preferences that do not hold the plain value, and null for an empty key.
 */
package com.alipay.apmobilesecuritysdk.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureStoreTest {

    @Test
    public void valuesComeBackFromPropertyFileAndPrefs() {
        // External storage is marked mounted so the read after clearing the property can still
        // find the value outside the property.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.a("storeTest", "k", "v1");
        assertEquals("v1", a.a("storeTest", "k"));
        System.clearProperty("storeTest");
        assertEquals("v1", a.a("storeTest", "k")); // from <ext>/.SystemConfig/storeTest

        Context ctx = RuntimeEnvironment.getApplication();
        a.a(ctx, "sp", "k", "v2");
        assertEquals("v2", a.a(ctx, "sp", "k"));
        assertNotEquals("v2", ctx.getSharedPreferences("sp", 0).getString("k", null)); // kept encrypted

        // An empty key is expected to give null on both paths rather than some default.
        assertNull(a.a("storeTest", ""));
        assertNull(a.a(ctx, "sp", ""));
    }
}
