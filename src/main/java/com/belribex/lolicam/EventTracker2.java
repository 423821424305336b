package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

/** Analytics event with a label; written to the log. */
public final class EventTracker2 {
    private EventTracker2() {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("EventTracker", eventId + " " + label);
    }
}
