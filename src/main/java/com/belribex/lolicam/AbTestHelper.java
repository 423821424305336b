/*
 * Wraps one private SharedPreferences file, ab_test, with typed getters and setters that fall back
 * to "" and 0, plus a per-experiment A/B choice kept in the same file. Writes use apply.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/** The app's local key/value store (strings default "", ints default 0) and its A/B variants. */
public final class AbTestHelper {
    public static final String PREFS_NAME = "ab_test";

    private AbTestHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Variant (0 = A, 1 = B) of the experiment, drawn once per install and kept. */
    public static int getVariant(Context context, String experimentKey) {
        String key = "variant_" + experimentKey;
        SharedPreferences p = prefs(context);
        // The first call for an experiment draws 0 or 1 and stores it under variant_ plus the key,
        // e.g. variant_home; later calls find that key and return the same value. getInt right
        // after apply already sees the value, because apply updates memory before it returns.
        if (!p.contains(key)) {
            p.edit().putInt(key, new Random().nextInt(2)).apply();
        }
        return p.getInt(key, 0);
    }
}
