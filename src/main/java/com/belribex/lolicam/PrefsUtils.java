/*
 * Reads and writes strings in a named private SharedPreferences file; each call opens the file by
 * name.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class PrefsUtils {
    public static String getString(Context context, String spName, String key, String def) {
        // def comes back when the key is absent.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putStrings(Context context, String spName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : values.entrySet()) editor.putString(e.getKey(), e.getValue());
        // All values go into one editor, so they are written together; apply writes in the
        // background.
        editor.apply();
    }
}
