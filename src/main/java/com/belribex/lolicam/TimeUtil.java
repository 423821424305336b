/*
 * Integer division drops the millisecond part, so all calls within one second give the same
 * string, e.g. 12999 ms gives "12".
 */
package com.belribex.lolicam;

/** Timestamps sent with requests and statistics. */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** Current Unix time in seconds, as text. */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
