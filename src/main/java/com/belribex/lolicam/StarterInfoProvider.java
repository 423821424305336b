/*
 * Lazily builds one shared instance under the class lock, so the first caller's context fixes both
 * values and every later call returns the same object.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Build channel and "first release" (starter) flag of this build, read once from the manifest's
 * application meta-data UMENG_CHANNEL (string) and STARTER (boolean).
 */
public final class StarterInfoProvider {
    private static StarterInfoProvider info;
    private final String channel;
    private final boolean starter;

    private StarterInfoProvider(String channel, boolean starter) {
        this.channel = channel;
        this.starter = starter;
    }

    public static synchronized StarterInfoProvider get(Context context) {
        if (info == null) {
            Bundle meta = null;
            try {
                meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // Missing meta-data or an unknown package falls back to an empty Bundle, so channel
            // becomes empty and starter becomes false.
            if (meta == null) meta = new Bundle();
            // get is used instead of getString because Android stores a numeric meta-data value as
            // an Integer; toString turns it back into text.
            Object channel = meta.get("UMENG_CHANNEL");
            info = new StarterInfoProvider(channel == null ? "" : channel.toString(), meta.getBoolean("STARTER"));
        }
        return info;
    }

    public boolean isStarter() {
        return starter;
    }

    public String getChannel() {
        return channel;
    }
}
