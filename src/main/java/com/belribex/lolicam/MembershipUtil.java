/*
 * Each check reads the stored group name from the shared preferences and compares it with one
 * fixed value. At most one of the three checks is true at a time, and all three are false when no
 * group has been stored.
 */
package com.belribex.lolicam;

import android.content.Context;

/**
 * The paywall intro group the remote config puts this install in (AppPrefs.proIntroGroupKey). It
 * picks the intro event and whether some locked items open the paywall; it grants nothing.
 */
public final class MembershipUtil {
    private MembershipUtil() {
    }

    private static boolean inGroup(Context context, String group) {
        // The preferences are read on every call, so a group stored later is seen at once.
        return group.equals(context.getApplicationContext()
                .getSharedPreferences(AppPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(AppPrefs.proIntroGroupKey, ""));
    }

    /** Long intro ("pro_long_introduction_new"). */
    public static boolean isLongIntroNewGroup(Context context) {
        return inGroup(context, "long");
    }

    /** New intro ("pro_new_introduction"); also gates resource-use statistics and the local lists. */
    public static boolean isNewIntroGroup(Context context) {
        return inGroup(context, "new");
    }

    /** Intro A/B test ("pro_introduction_test_a/b"). */
    public static boolean isIntroTestGroup(Context context) {
        return inGroup(context, "test");
    }
}
