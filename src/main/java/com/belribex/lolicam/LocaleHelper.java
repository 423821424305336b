/*
 * Keeps a static forced locale and a list of supported locales, and rewrites the configuration of
 * the app's resources with the chosen locale. apply records the choice and updates at once.
 * onConfigurationChanged must run on every configuration change to put the choice back. Until init
 * runs, only the default locale is supported.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Chooses the app's display language. apply with a locale forces it; apply with null follows the
 * system language, mapped to the closest supported locale (DEFAULT_LOCALE when none matches).
 */
public final class LocaleHelper {
    public static final Locale DEFAULT_LOCALE = Locale.SIMPLIFIED_CHINESE;
    public static final Locale ALT_LOCALE_1 = Locale.TRADITIONAL_CHINESE;
    public static final Locale ALT_LOCALE_2 = Locale.ENGLISH;

    public static final class Config {
        final Locale[] supported;

        public Config(Locale[] supported) {
            this.supported = supported;
        }
    }

    private static Config config = new Config(new Locale[]{DEFAULT_LOCALE});
    /** The forced locale, null while following the system. */
    private static Locale forced;

    public static void init(Config c) {
        config = c;
    }

    public static void apply(Context context, Locale locale) {
        forced = locale;
        // Resources.getSystem gives the device locale, which the app's own resources stop showing
        // once they are updated.
        update(context, Resources.getSystem().getConfiguration().getLocales().get(0));
    }

    /** A configuration change resets the resources' locale to the system one: apply ours again. */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        update(context, newConfig.getLocales().get(0));
    }

    private static void update(Context context, Locale system) {
        Locale target = forced != null ? forced : match(system);
        Resources res = context.getResources();
        Configuration c = new Configuration(res.getConfiguration());
        c.setLocale(target);
        res.updateConfiguration(c, res.getDisplayMetrics());
    }

    private static Locale match(Locale system) {
        Locale sameLanguage = null;
        for (Locale l : config.supported) {
            // An exact match wins at once. Otherwise the first supported locale with the same
            // language is kept, so zh_HK takes the first zh entry in the array, and a language
            // nobody supports falls back to the default.
            if (l.equals(system)) return l;
            if (sameLanguage == null && l.getLanguage().equals(system.getLanguage())) sameLanguage = l;
        }
        return sameLanguage != null ? sameLanguage : DEFAULT_LOCALE;
    }
}
