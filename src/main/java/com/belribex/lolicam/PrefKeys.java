/*
 * String constants only; the private constructor stops instances.
 */
package com.belribex.lolicam;

/** Keys of the UserSettings store. */
public final class PrefKeys {
    public static final String launchCountKey = "launchCount";
    public static final String policyAcceptedKey = "policyAccepted";
    /** True while the text-sticker tip has not been shown. */
    public static final String textTipKey = "textTip";

    private PrefKeys() {
    }
}
