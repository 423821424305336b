/*
 * Fills one StatisticsInfo stamped with its creation time and sends it through StatisticsCache as
 * a one-item list; report(action, type, id) returns this, so a call can end with send().
 */
package com.belribex.lolicam;

import android.content.Context;

import com.belribex.lolicam.entity.StatisticsInfo;

import java.util.Collections;

/** A user action on an item (e.g. "use", "localfilter", id), or the result of a notification action. */
public class ActionReporter {
    public static final int RESULT_SUCCESS = 1;

    private final Context context;
    private final StatisticsInfo info = new StatisticsInfo();

    public ActionReporter(Context context) {
        this.context = context;
        info.setTs(TimeUtil.currentTimestamp());
    }

    public ActionReporter report(String action, String type, String id) {
        info.setEvent(action);
        info.setSource(type);
        info.setItemId(id);
        return this;
    }

    /** Sends the result code of a notification action at once. */
    public void report(int result) {
        info.setEvent("result");
        info.setAction(result);
        send();
    }

    public void send() {
        // Each send passes the same info object, so sending twice reports the same event twice.
        StatisticsCache.send(context, Collections.singletonList(info));
    }
}
