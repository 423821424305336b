/*
 * Builds a per-device identifier from a caller prefix and the system ANDROID_ID setting, using
 * SignUtil.md5.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.provider.Settings;

/** The device parameter of requests. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Stable per device and prefix: md5(prefix + ANDROID_ID). */
    public static String getDeviceId(Context context, String prefix) {
        return SignUtil.md5(prefix + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
