// Stand-in for the crash-report / remote-log SDK the app wraps: tags are kept in memory and every
// entry goes to logcat (tag "ErrorLogger").
package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ErrorLogger {
    private static final String TAG = "ErrorLogger";
    static final Map<String, String> tags = new LinkedHashMap<>();
    private static boolean started;

    public static void init(Context context, String appId, String channel) {
        tags.put("appId", appId);
        tags.put("channel", channel);
    }

    public static void start() {
        started = true;
    }

    public static void putTag(Context context, String key, String value) {
        tags.put(key, value);
    }

    public static void logDebug(String tag, String msg) {
        if (started) Log.d(TAG, tag + ": " + msg);
    }

    public static void logInfo(String tag, String msg) {
        if (started) Log.i(TAG, tag + ": " + msg);
    }

    public static void log(Throwable t) {
        if (started) Log.e(TAG, String.valueOf(tags), t);
    }
}
