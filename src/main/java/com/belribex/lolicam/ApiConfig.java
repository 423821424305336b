/*
 * Sends form POSTs and GETs to the backend on a pool of four daemon threads and reports each
 * result on the main thread. init must run first, since it sets the application context and the
 * base URLs that the other methods read. sign and addCommonParams fill the shared request fields.
 * send orders the callbacks as onStart, then onSuccess with the body string or onError with the
 * exception, then onFinish.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend access. The base URLs are settings: init() reads the System properties
 * lolicam.baseUrl and lolicam.statsUrl, so a test or the start command can point them at a local
 * server. Requests run on a small pool; callbacks are delivered on the main thread.
 */
public final class ApiConfig {
    public static final String appId = "macaronpink";
    public static final String appSecret = "lolicam-local-secret";
    /** Set by init. */
    public static String baseUrl;
    public static String statsUrl;
    /** Application context, set by init. */
    static Context context;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, r -> {
        // Daemon threads, so pending requests do not keep the JVM from exiting.
        Thread t = new Thread(r, "ApiConfig");
        t.setDaemon(true);
        return t;
    });

    private ApiConfig() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        baseUrl = System.getProperty("lolicam.baseUrl", "https://api.photoapp.example/");
        statsUrl = System.getProperty("lolicam.statsUrl", "https://stats.example/");
    }

    /** Puts ts and sign = md5(appId + ts + appSecret). */
    public static void sign(Map<String, String> params, String ts) {
        params.put("ts", ts);
        // For example, ts "100" gives the md5 of appId, "100" and appSecret joined with no
        // separator.
        params.put("sign", SignUtil.md5(appId + ts + appSecret));
    }

    /** Puts appversion, osid "2" and device. */
    public static void addCommonParams(Map<String, String> params) {
        try {
            params.put("appversion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info is missing, an empty appversion is sent rather than failing the
            // request.
            params.put("appversion", "");
        }
        params.put("osid", "2");
        params.put("device", DeviceUtils.getDeviceId(context, "com.belribex"));
    }

    /** Form POST. */
    public static void post(String url, Map<String, String> params, HttpCallback callback) {
        send(true, url, params, callback);
    }

    /** GET of a URL whose query the caller built; a null callback makes it fire-and-forget. */
    public static void get(String url, HttpCallback callback) {
        send(false, url, null, callback);
    }

    /** GET with the params appended to the query. */
    public static void get(String url, Map<String, String> params, HttpCallback callback) {
        send(false, url, params, callback);
    }

    private static void send(final boolean post, final String url, final Map<String, String> params,
                             final HttpCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            // onStart is posted before the work is queued, so it runs on the main thread ahead of
            // the result callbacks.
            main.post(callback::onStart);
        }
        EXECUTOR.execute(() -> {
            Object result;
            try {
                result = fetch(post, url, params);
            } catch (Exception e) {
                // Every failure, including a non-2xx status, becomes the result object and reaches
                // onError.
                result = e;
            }
            if (callback == null) {
                // With no callback the request still runs, and its result is dropped.
                return;
            }
            final Object r = result;
            main.post(() -> {
                if (r instanceof Exception) {
                    callback.onError((Exception) r);
                } else {
                    callback.onSuccess(r);
                }
                // onFinish runs after either outcome, in the same main-thread task.
                callback.onFinish();
            });
        });
    }

    private static String fetch(boolean post, String url, Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Keys and values are form-encoded in UTF-8, with spaces as +, and a null value is
                // sent as an empty string, so {a=1, b=null} becomes a=1&b=; the map's iteration
                // order sets the parameter order.
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        URL u = new URL(url);
        // Callers concatenate raw values (JSON, non-ASCII text) into GET queries: quote what a URL can't hold.
        u = new URL(new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toASCIIString());
        if (!post && query.length() > 0) {
            // Params go after any query the caller already built, joined with &, so x?a=1 plus b=2
            // gives x?a=1&b=2.
            u = new URL(u + (u.getQuery() == null ? "?" : "&") + query);
        }
        HttpURLConnection c = (HttpURLConnection) u.openConnection();
        // Connect and read each give up after 15 seconds; the exception then reaches onError.
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        try {
            if (post) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(query.toString().getBytes("UTF-8"));
                }
            }
            int code = c.getResponseCode();
            // Any status outside 200..299 becomes an IOException naming the code and URL.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + u);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is disconnected on every path.
            c.disconnect();
        }
    }
}
