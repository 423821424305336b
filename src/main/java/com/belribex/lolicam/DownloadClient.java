/*
 * Runs HTTP GET downloads on a shared pool of three daemon threads and saves each response body to
 * the file named by its DownloadCallback. url creates a Request, build returns that same object,
 * and enqueue hands the work to the pool. On the worker, fetch does the transfer, a non-2xx code
 * is turned into an IOException for onFailure, and success passes the File to onSuccess.
 */
package com.belribex.lolicam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous file downloads: getInstance().url(u).build().enqueue(callback) fetches u on a small
 * pool and writes the body to the callback's file.
 */
public final class DownloadClient {
    /**
     * There is one instance for the process, so every Request shares the same three threads and at
     * most three downloads run at once.
     */
    private static final DownloadClient INSTANCE = new DownloadClient();
    final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "DownloadClient");
        // Daemon threads do not keep the JVM alive while downloads are pending.
        t.setDaemon(true);
        return t;
    });

    public static DownloadClient getInstance() {
        return INSTANCE;
    }

    public Request url(String url) {
        return new Request(url);
    }

    public final class Request {
        final String url;

        Request(String url) {
            this.url = url;
        }

        public Request build() {
            return this;
        }

        /** Runs the download; the callback is called on the worker thread. */
        public void enqueue(final DownloadCallback callback) {
            executor.execute(() -> {
                File file = new File(callback.dir, callback.fileName);
                try {
                    int code = fetch(url, file);
                    // fetch returns a non-2xx code instead of throwing, so the code is checked
                    // again here: a 404 becomes the message "HTTP 404 for " followed by the url.
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code + " for " + url);
                    }
                } catch (Exception e) {
                    callback.onFailure(e);
                    // Returning here keeps onSuccess from also running after onFailure.
                    return;
                }
                callback.onSuccess(file);
            });
        }
    }

    /**
     * GETs url into dest (parent folders made, written through a temporary file so a broken
     * download leaves no partial dest) and returns the HTTP code; nothing is written unless 2xx.
     */
    static int fetch(String url, File dest) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds for connecting and 15 seconds for each read; a timeout throws and reaches the
        // callback's onFailure.
        c.setConnectTimeout(15000);
        c.setReadTimeout(15000);
        try {
            int code = c.getResponseCode();
            if (code / 100 != 2) {
                return code;
            }
            File parent = dest.getParentFile();
            // checked after mkdirs: the files of one style are fetched at once into one new folder
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("cannot create " + parent);
            }
            File part = new File(dest.getPath() + ".part");
            try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            // The old file is removed first because File.renameTo can fail on some platforms when
            // the target already exists.
            if (dest.exists()) {
                dest.delete();
            }
            if (!part.renameTo(dest)) {
                throw new IOException("cannot write " + dest);
            }
            return code;
        } finally {
            c.disconnect();
        }
    }
}
