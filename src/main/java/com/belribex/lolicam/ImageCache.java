/*
 * Keeps the application context that init receives and asks the ConnectivityManager about the
 * active network on each call. init must run before isEnabled, which reads the stored context.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Answers whether the network is up (callers gate images, ads and requests on it). */
public final class ImageCache {
    private static Context context;

    private ImageCache() {
    }

    public static void init(Context ctx) {
        // The application context is kept, so the static field never holds an activity.
        context = ctx.getApplicationContext();
    }

    public static boolean isEnabled() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
