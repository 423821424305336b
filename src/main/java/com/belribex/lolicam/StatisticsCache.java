/*
 * Keeps unsent statistics as one JSON list in SharedPreferences and uploads through upload().
 * send() uploads new records and appends them to the stored list only if the upload fails. flush()
 * uploads the stored list and, on success, removes only as many entries as it sent. load, save and
 * both callbacks lock on the class, so the read-modify-write of the stored list is not
 * interleaved.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.belribex.lolicam.entity.StatisticsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Statistics records kept until they are uploaded to lolicam/eventStat.php. */
public final class StatisticsCache {
    private static final String PREFS_NAME = "statistics";
    private static final String KEY = "cache";

    private StatisticsCache() {
    }

    /** The cached records; never null. */
    public static synchronized List<StatisticsInfo> load(Context context) {
        String json = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY, null);
        List<StatisticsInfo> list = null;
        try {
            list = new Gson().fromJson(json, new TypeToken<List<StatisticsInfo>>() {
            }.getType());
        } catch (RuntimeException ignored) {
        }
        // A missing key, or JSON that Gson cannot parse, both come back as an empty mutable list,
        // so callers can add to it and clear it directly.
        return list == null ? new ArrayList<StatisticsInfo>() : list;
    }

    public static synchronized void save(Context context, List<StatisticsInfo> list) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY, new Gson().toJson(list)).commit();
    }

    /** Uploads the cached records; those uploaded are dropped on success. */
    public static void flush(final Context context) {
        // The size is taken before the upload, so the success callback knows how many leading
        // entries were actually sent.
        final int count = load(context).size();
        if (count == 0) {
            return;
        }
        upload(context, load(context), new HttpCallback() {
            @Override
            public void onSuccess(Object body) {
                synchronized (StatisticsCache.class) {
                    List<StatisticsInfo> now = load(context);
                    // Only the first count entries are removed, because send failures may append
                    // more while the upload runs. For example: 5 are sent, 2 are appended
                    // meanwhile, success leaves those 2. min guards against a list that has since
                    // shrunk.
                    now.subList(0, Math.min(count, now.size())).clear();
                    save(context, now);
                }
            }
        });
    }

    /** Uploads the records now; kept in the cache when the upload fails. */
    static void send(final Context context, final List<StatisticsInfo> records) {
        // Only failure is handled; on success the records are simply gone, and they are never
        // written to the cache first.
        upload(context, records, new HttpCallback() {
            @Override
            public void onError(Exception e) {
                synchronized (StatisticsCache.class) {
                    List<StatisticsInfo> now = load(context);
                    now.addAll(records);
                    save(context, now);
                }
            }
        });
    }

    /** GET lolicam/eventStat.php with the signed common params and metaJson = the list as JSON. */
    static void upload(Context context, Object list, HttpCallback callback) {
        // The map from buildParams is modified here, so it must be mutable; the whole list goes as
        // one JSON string in metaJson.
        Map<String, String> params = HomeRequest.buildParams();
        params.put("metaJson", new Gson().toJson(list));
        ApiConfig.get(ApiConfig.baseUrl + "lolicam/eventStat.php", params, callback);
    }
}
