/*
 * Static wrapper over the "user_settings" file. prefs stays null until init runs, so every call
 * before init throws NullPointerException. put picks the typed setter from the value's runtime
 * class, and the getters supply their own defaults.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings store: init(Context) once, then put and read by PrefKeys key. */
public final class UserSettings {
    private static SharedPreferences prefs;

    private UserSettings() {
    }

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    /** Stores an Integer, Long, Boolean or (any other value as) String. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            e.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            // Floats, Doubles and null land here as text, e.g. 1.5f becomes "1.5" and null becomes
            // "null".
            e.putString(key, String.valueOf(value));
        }
        // apply saves in the background, and the new value is readable at once.
        e.apply();
    }

    public static void setPolicyAccepted(boolean accepted) {
        put(PrefKeys.policyAcceptedKey, accepted);
    }

    public static int getLaunchCount() {
        return prefs.getInt(PrefKeys.launchCountKey, 0);
    }

    public static boolean isTextTipPending() {
        // Reports true until false has been stored under this key.
        return prefs.getBoolean(PrefKeys.textTipKey, true);
    }
}
