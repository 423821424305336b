package com.belribex.lolicam;

import android.content.Context;

import com.belribex.anycam.binding.PaymentSubUIFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Experiment keys and the counters the paywall experiments read. */
public final class ExperimentKeys {
    /** The paywall intro A/B test (variant 0 = "pro_introduction_test_a"). */
    public static final String PRO_INTRODUCTION_TEST = "pro_introduction_test";
    private static final String lastDayKey = "lastLaunchDay";
    private static final String feedShownKey = "proFeedShownCount";

    private ExperimentKeys() {
    }

    /** True on the first call of each calendar day. */
    public static boolean isNewDay(Context context) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(AbTestHelper.getString(context, lastDayKey))) {
            return false;
        }
        AbTestHelper.putString(context, lastDayKey, today);
        return true;
    }

    public static void recordFeedShown(Context context) {
        AbTestHelper.putInt(context, feedShownKey, getFeedShownCount(context) + 1);
    }

    public static int getFeedShownCount(Context context) {
        return AbTestHelper.getInt(context, feedShownKey);
    }

    public static int getProPicsClickCount(Context context) {
        return AbTestHelper.getInt(context, PaymentSubUIFragment.MAIN_PRO_PICS_CLICK_KEY);
    }
}
