/*
 * Keeps every task in an insertion-ordered map keyed by id and runs all fetches on one worker
 * thread, so downloads never overlap. enqueue and query lock the queue, while the worker updates
 * each Task's status as it moves from pending to running and then to success or failure. Only a
 * successful download notifies the listener; a failure only sets the status, which callers see
 * through query.
 */
package com.belribex.lolicam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on a background thread into <baseDir>/<subPath>/<fileName>.
 * Task status uses the DownloadManager codes. Enqueueing a url for a target that already has a
 * pending, running or finished task returns that task's id instead of starting again.
 */
public final class DownloadQueue {
    static final int STATUS_PENDING = 1, STATUS_RUNNING = 2, STATUS_SUCCESSFUL = 8, STATUS_FAILED = 16;

    public static final class Task {
        public final long id;
        public final String url;
        public final File file;
        /**
         * Volatile because the worker writes it while query callers on other threads read it.
         */
        public volatile int status = STATUS_PENDING;

        Task(long id, String url, File file) {
            this.id = id;
            this.url = url;
            this.file = file;
        }
    }

    /** Told on the worker thread when a task's file is complete. */
    public interface Listener {
        void onFinished(Task task);
    }

    /**
     * Read on the worker without locking each time a task succeeds; it may be null.
     */
    public Listener listener;
    private final File baseDir;
    private final Map<Long, Task> tasks = new LinkedHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    DownloadQueue(File baseDir) {
        this.baseDir = baseDir;
    }

    /** fileName null: the last segment of the url's path. title is not shown anywhere here. */
    public synchronized long enqueue(String url, String subPath, String title, String fileName) {
        // The query and fragment are removed first, then everything up to the last slash, so a
        // path ending /a/b.zip?x=1 gives b.zip.
        if (fileName == null) fileName = url.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
        File file = new File(subPath == null ? baseDir : new File(baseDir, subPath), fileName);
        for (Task t : tasks.values()) {
            // A match needs the same url and the same file and a status other than failed, and a
            // successful match also needs the file still on disk, so a deleted file is downloaded
            // again.
            if (t.url.equals(url) && t.file.equals(file) && t.status != STATUS_FAILED
                    && (t.status != STATUS_SUCCESSFUL || file.exists())) {
                return t.id;
            }
        }
        // Tasks are never removed from the map, so ids run 1, 2, 3 in enqueue order.
        final Task task = new Task(tasks.size() + 1, url, file);
        tasks.put(task.id, task);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                fetch(task);
            }
        });
        return task.id;
    }

    public synchronized Task query(long id) {
        return tasks.get(id);
    }

    private void fetch(Task task) {
        task.status = STATUS_RUNNING;
        File part = new File(task.file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            // The result of mkdirs is ignored; if the folder really cannot be made, opening the
            // .part file throws and the task fails.
            task.file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            // the one worker serves every task: a stalled server must not hold it for good
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
            if (!part.renameTo(task.file)) throw new IOException("cannot write " + task.file);
            task.status = STATUS_SUCCESSFUL;
            if (listener != null) listener.onFinished(task);
        } catch (Exception e) {
            // Removes any partial .part file. Failed tasks are never matched by enqueue, so the
            // next enqueue for the same url creates a new task.
            part.delete();
            task.status = STATUS_FAILED;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
