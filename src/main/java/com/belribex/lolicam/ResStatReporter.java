/*
 * Builds ad statistics records and passes them to StatisticsCache, which uploads them at once and
 * keeps them for a later flush if that upload fails. report(slot, action, ...) sends a single
 * record immediately. Download records wait in pendingStatistics with the download task id in
 * their id; reportDownloaded switches them to action 4 and sends them once that task ends.
 * Resource-use lists go straight to upload with no callback, so a failed upload of them is not
 * kept or retried.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.ResStat;
import com.belribex.lolicam.entity.StatisticsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad and resource statistics. Ad slots: 2 album banner, 3 save preview, 4 exit interstitial,
 * 5 editor exit, 6 launch, 7 gift box, 11 home banner, 12 home gallery; actions: 1 shown,
 * 2 clicked, 3 download started, 4 download finished.
 */
public final class ResStatReporter {
    /** Ad download records waiting for their download (tagged with the task id) to finish. */
    public static List<StatisticsInfo> pendingStatistics;

    private ResStatReporter() {
    }

    /** The record of an ad in a slot. */
    public static StatisticsInfo getStatisticsInfo(int slot, String adId) {
        StatisticsInfo info = new StatisticsInfo();
        info.setEvent("ad");
        info.setSlot(slot);
        info.setItemId(adId);
        // The record gets its timestamp when it is built, so a record that is later parked and
        // sent carries the time it was created, not the time it was sent.
        info.setTs(TimeUtil.currentTimestamp());
        return info;
    }

    public static void report(int slot, int action, String adId, String isStatAd) {
        StatisticsInfo info = getStatisticsInfo(slot, adId);
        info.setAction(action);
        info.setIsStatAd(isStatAd);
        // Wrapping the record in a singleton list lets one record use the same batch path as
        // reportDownloaded.
        StatisticsCache.send(ApiConfig.context, Collections.singletonList(info));
    }

    /** Sends the records waiting for this download task as download finished and drops them from the list. */
    static void reportDownloaded(long taskId) {
        if (pendingStatistics == null) {
            return;
        }
        List<StatisticsInfo> done = new ArrayList<>();
        for (StatisticsInfo info : pendingStatistics) {
            // The match is on the record's id, which getStatisticsInfo never sets; for pending
            // records it holds the download task id.
            if (info.getId() == taskId) {
                info.setAction(4);
                done.add(info);
            }
        }
        // Matches are collected first and removed here, because removing inside the for-each loop
        // would throw ConcurrentModificationException.
        pendingStatistics.removeAll(done);
        if (!done.isEmpty()) {
            StatisticsCache.send(ApiConfig.context, done);
        }
    }

    /** Resource use, sent as is. */
    public static void report(List<ResStat> stats) {
        StatisticsCache.upload(ApiConfig.context, stats, null);
    }
}
