/*
 * Builds photo albums from one MediaStore image query, run on a new thread, and posts the result
 * back through a main-looper Handler. query adds each photo both to its bucket's directory and to
 * the all-photos directory, so each Photo object sits in two lists. scanFile works separately and
 * only asks the system scanner to index one path.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.belribex.commons.entity.Photo;
import com.belribex.commons.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from the MediaStore and hands new files to the media scanner.
 */
public final class MediaScanUtil {
    /**
     * The column order fixes the cursor indexes that query reads: 0 is the path, 1 the bucket id,
     * 2 the bucket name.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private MediaScanUtil() {
    }

    /**
     * Queries on a worker thread and delivers on the UI thread. The list always starts with a
     * directory of all photos (unnamed; callers name it), followed by one directory per bucket in
     * the order of their newest photo. Photos are newest first everywhere.
     */
    public static void scanDirectories(Context context, final OnScanListener listener) {
        // The application context is used because the thread may finish after the calling activity
        // is gone.
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoDirectory> directories = query(appContext);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread once per scan, whether or not the caller is
                        // still showing.
                        listener.onScanned(directories);
                    }
                });
            }
        }).start();
    }

    private static List<PhotoDirectory> query(Context context) {
        PhotoDirectory all = new PhotoDirectory(null);
        // Buckets are ordered by a LinkedHashMap's first-seen order; since rows arrive by
        // DATE_ADDED descending, that order follows each bucket's newest photo.
        Map<String, PhotoDirectory> buckets = new LinkedHashMap<String, PhotoDirectory>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor still yields a one-entry list holding the empty all-photos directory.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null) {
                        // Rows without a path are skipped and create no bucket.
                        continue;
                    }
                    String bucketId = cursor.getString(1);
                    PhotoDirectory bucket = buckets.get(bucketId);
                    if (bucket == null) {
                        // The bucket name is taken only from the first row seen for that bucket.
                        bucket = new PhotoDirectory(cursor.getString(2));
                        buckets.put(bucketId, bucket);
                    }
                    Photo photo = new Photo(path);
                    bucket.getPhotos().add(photo);
                    all.getPhotos().add(photo);
                }
            } finally {
                // The cursor is closed in finally, so an exception while reading still frees it.
                cursor.close();
            }
        }
        List<PhotoDirectory> directories = new ArrayList<PhotoDirectory>(buckets.size() + 1);
        directories.add(all);
        directories.addAll(buckets.values());
        return directories;
    }

    /** Lets the media scanner add a new or changed file, so galleries show it. */
    public static void scanFile(Context context, String path) {
        // No MIME type and no completion callback are passed; the call returns without waiting.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public interface OnScanListener {
        void onScanned(List<PhotoDirectory> directories);
    }
}
