/*
 * Keeps the remote switches in a private preferences file and mirrors them into static fields.
 * Every value is stored as a string. Each save commits the value and then reloads every field, so
 * the fields always match the file after a write. Missing or unparsable numbers fall back to fixed
 * defaults: 3 for the caps, 0 for the badge flags, and "" for text switches.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cache of the remote config. The config fetch stores each switch as a string with
 * {@link #save} under the keys below in the preferences file {@link #PREFS_NAME}; {@link #load}
 * reads them into the static fields.
 */
public final class AppPrefs {
    public static final String PREFS_NAME = "app_config";

    // Keys the config fetch writes.
    /** "false" disables the app. */
    public static final String appStatusKey = "appStatus";
    /** "true" runs the update check. */
    public static final String needUpdateCheckKey = "needUpdateCheck";
    /** Cap of automatic payment pop-ups on the home screens (a number). */
    public static final String maxProPopupCountKey = "maxProPopupCount";
    /** Cap of payment prompts on save in the editor (a number). */
    public static final String maxSaveProPromptCountKey = "maxSaveProPromptCount";
    /** "true" shows the exit ad pop-up on the home screens. */
    public static final String showExitAdKey = "showExitAd";
    /** "true" shows the exit ad pop-up in the editor. */
    public static final String exitAdSwitchKey = "exitAdSwitch";
    /** "true" shows the interstitial in the editor's final preview. */
    public static final String interstitialSwitchKey = "interstitialSwitch";
    /**
     * Read into giftBoxEnabled as the raw stored string, not parsed.
     */
    public static final String giftBoxEnabledKey = "giftBoxEnabled";
    public static final String bannerEnabledKey = "bannerEnabled";
    /** "true" enables launch ads. */
    public static final String launchAdSwitchKey = "launchAdSwitch";
    /** JSON list of full-screen devices {brand, model, width}; "" = use the asset. */
    public static final String fullScreenJsonKey = "fullScreenJson";
    /** Paywall intro group: "long", "new" or "test" (see MembershipUtil); anything else = default. */
    public static final String proIntroGroupKey = "proIntroGroup";
    /** Badge flags: 1 = new stickers / templates to show. */
    public static final String stickerFlagKey = "stickerFlag";
    /**
     * Read as a number into newTemplateFlag, 0 when absent.
     */
    public static final String newTemplateFlagKey = "newTemplateFlag";
    /** Badge flags of the editor's save and share buttons: 1 = show. */
    public static final String saveBadgeFlagKey = "saveBadgeFlag";
    public static final String shareBadgeFlagKey = "shareBadgeFlag";

    // Keys the app writes.
    public static final String updateInfoKey = "updateInfo";
    /**
     * Of the app-written keys, load reads back only versionKey, into savedVersion.
     */
    public static final String appExitKey = "appExit";
    public static final String versionKey = "version";
    public static final String clearOnUpdateKey = "clearOnUpdate";
    /** Kept in the AbTestHelper store: "true" on full-screen (notch) devices. */
    public static final String fullScreenFlagKey = "fullScreen";

    public static String appStatus = "";
    public static boolean needUpdateCheck;
    public static int maxProPopupCount = 3;
    public static int maxSaveProPromptCount = 3;
    public static String showExitAd = "";
    public static String exitAdSwitch = "";
    public static String interstitialSwitch = "";
    public static String giftBoxEnabled = "";
    /**
     * Holds the raw string stored under bannerEnabledKey, "" when absent.
     */
    public static String BANNER_ENABLED = "";
    public static String launchAdSwitch = "";
    public static String fullScreenJson = "";
    /**
     * These longs are filled through number(), which parses an int. A stored "3000000000" exceeds
     * the int range and reads back as 0.
     */
    public static long stickerFlag;
    public static long newTemplateFlag;
    public static long saveBadgeFlag;
    public static long shareBadgeFlag;
    public static String savedVersion = "";

    private AppPrefs() {
    }

    /**
     * Reads every field from the application context's preferences, so any Context gives the same
     * file.
     */
    public static void load(Context context) {
        SharedPreferences p = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        appStatus = p.getString(appStatusKey, "");
        // The match is exact and case-sensitive: only "true" turns the check on, so "TRUE" or "1"
        // leaves it off.
        needUpdateCheck = "true".equals(p.getString(needUpdateCheckKey, ""));
        // Example: " 5 " is trimmed and gives 5. "abc" or a missing key gives the default 3.
        maxProPopupCount = number(p.getString(maxProPopupCountKey, null), 3);
        maxSaveProPromptCount = number(p.getString(maxSaveProPromptCountKey, null), 3);
        showExitAd = p.getString(showExitAdKey, "");
        exitAdSwitch = p.getString(exitAdSwitchKey, "");
        interstitialSwitch = p.getString(interstitialSwitchKey, "");
        giftBoxEnabled = p.getString(giftBoxEnabledKey, "");
        BANNER_ENABLED = p.getString(bannerEnabledKey, "");
        launchAdSwitch = p.getString(launchAdSwitchKey, "");
        fullScreenJson = p.getString(fullScreenJsonKey, "");
        stickerFlag = number(p.getString(stickerFlagKey, null), 0);
        newTemplateFlag = number(p.getString(newTemplateFlagKey, null), 0);
        saveBadgeFlag = number(p.getString(saveBadgeFlagKey, null), 0);
        shareBadgeFlag = number(p.getString(shareBadgeFlagKey, null), 0);
        savedVersion = p.getString(versionKey, "");
    }

    /** Stores the value and reloads the fields. */
    public static void save(Context context, String key, String value) {
        // commit writes synchronously, so the load just below already sees the new value.
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
        // Reloads all fields, not just the one key that changed.
        load(context);
    }

    /**
     * The long is stored as its decimal string, so load parses it like a value from the config
     * fetch.
     */
    public static void putLong(Context context, String key, long value) {
        save(context, key, String.valueOf(value));
    }

    /**
     * Returns fallback for null, empty or non-integer text, and for numbers outside the int range.
     */
    private static int number(String s, int fallback) {
        try {
            // trim lets padded values such as "7\n" parse; Integer.parseInt alone would reject
            // them.
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
