package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

/** Analytics event without a label; written to the log. */
public final class EventTracker {
    private EventTracker() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("EventTracker", eventId);
    }
}
