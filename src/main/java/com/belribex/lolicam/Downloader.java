/*
 * Downloads files into the app's storage directory through a DownloadQueue and reacts to each
 * finished task in two ways: it posts a tappable notification, and it reports the task id on the
 * main thread. The constructor installs the queue's listener. notifyFinished builds the launch
 * intent, its PendingIntent and the notification channel, all keyed by the task id.
 */
package com.belribex.lolicam;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

/**
 * The app's file downloader: its queue saves under the app's storage directory
 * (StoragePathUtil.getStorageDir). Each finished download posts a notification whose tap opens
 * NotificationActivity: an .apk is installed, any other file opened; the ad records waiting for it
 * are sent.
 */
public final class Downloader {
    static final String CHANNEL_ID = "downloads";
    public final DownloadQueue taskManager;

    public Downloader(Context context) {
        // The application context is captured rather than the given one, because the listener
        // outlives this call and must not hold on to an activity.
        final Context app = context.getApplicationContext();
        taskManager = new DownloadQueue(StoragePathUtil.getStorageDir(context));
        taskManager.listener = new DownloadQueue.Listener() {
            @Override
            public void onFinished(DownloadQueue.Task task) {
                // The notification is posted on whatever thread the queue calls onFinished from;
                // only the report is moved to the main looper.
                notifyFinished(app, task);
                // on the main thread, which queues the records
                new Handler(Looper.getMainLooper()).post(() -> ResStatReporter.reportDownloaded(task.id));
            }
        };
    }

    static void notifyFinished(Context context, DownloadQueue.Task task) {
        String path = task.file.getPath();
        // The type extra is "1" when the saved path ends in ".apk" and "2" for anything else; the
        // full path rides along in the second extra.
        Intent intent = new Intent(context, NotificationActivity.class)
                .putExtra(NotificationActivity.EXTRA_TYPE, path.endsWith(".apk") ? "1" : "2")
                .putExtra(NotificationActivity.EXTRA_TYPE_STR, path)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The task id, cast to int, serves as both the request code and the notification id, so
        // each task gets its own pending intent and its own notification. FLAG_UPDATE_CURRENT
        // replaces the extras when an id repeats.
        PendingIntent pending = PendingIntent.getActivity(context, (int) task.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; creating one whose id already exists again
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify((int) task.id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(task.file.getName())
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }
}
