/*
 * Builds a GIF from the raw frame files in the app cache's gifImg folder when its view is clicked.
 * The work runs on a new background thread while a loading dialog, which cannot be cancelled,
 * covers the screen. The listener reads and writes state that GifPreviewFragment owns: gifReady
 * blocks a second build until close() resets it, and progressDialog and uiHandler are created here
 * on first use and then reused. The thread encodes every frame into a new file under the storage
 * root and deletes the frame folder. It then hands off to the UI thread, which runs a media scan
 * and sends message 100 so that UiHandler dismisses the dialog.
 */
package com.belribex.lolicam;

import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.belribex.macaronpink.R;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class GifCreateListener implements View.OnClickListener {
    final GifPreviewFragment fragment;

    GifCreateListener(GifPreviewFragment previewFragment) { fragment = previewFragment; }

    @Override
    public void onClick(View view) {
        // A GIF already exists for the current result, so the click only shows a toast and no
        // second file is written.
        if (fragment.gifReady) {
            Toast.makeText(fragment.getHostActivity(), R.string.cb, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is created once per fragment and reused on later clicks.
        if (fragment.progressDialog == null) {
            fragment.progressDialog =
                    new LoadingDialog(fragment.getHostActivity(), fragment.getString(R.string.ey));
        }
        fragment.progressDialog.setCancelable(false);
        fragment.progressDialog.show();
        // The handler is built here on the main thread, so the messages the worker thread sends it
        // are handled on the main thread, where the dialog can be dismissed.
        if (fragment.uiHandler == null) {
            fragment.uiHandler = fragment.new UiHandler(fragment);
        }
        String path = fragment.filePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread its own message loop. Looper.loop() at the end blocks
                // until the UI-thread runnable quits it.
                Looper.prepare();
                String storagePath = StoragePathUtil.getRootPath(fragment.getHostActivity());
                String gifCacheDir =
                        StoragePathUtil.getCacheDir(fragment.getHostActivity()).getAbsolutePath() + "/gifImg";
                File[] files = new File(gifCacheDir).listFiles();
                // A missing or empty frame folder still sends 100 so the dialog is dismissed.
                // gifReady stays false on this path, so UiHandler shows no success toast.
                if (files == null || files.length == 0) {
                    fragment.uiHandler.sendEmptyMessage(100);
                    return;
                }
                // Frame names start with the zero-padded frame index, so name order is frame order.
                Arrays.sort(files);
                String[] paths = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    paths[i] = files[i].getAbsolutePath();
                }
                fragment.converter = new ViewVideoRecorder();
                // The nanosecond clock gives each GIF its own name under the storage root, such as
                // 123456789.gif.
                String gifName = System.nanoTime() + ".gif";
                final String gifPath = storagePath + "/" + gifName;
                GifEncoder encoder = new GifEncoder();
                // Math.round(8.333333F) is 8, so every frame gets the same whole-number delay.
                encoder.delay = Math.round(8.333333F);
                encoder.repeat = 0;
                encoder.quality = 5;
                encoder.start(gifPath);
                // frame files are named like prefix_width_height.raw
                String[] gifStr = files[0].getName().split("_");
                String gifWith = gifStr[1];
                String gifHeight = gifStr[2].replace(".raw", "");
                int width = Integer.parseInt(gifWith);
                int height = Integer.parseInt(gifHeight);
                for (int j = 0; j < paths.length; j++) {
                    encoder.addFrame(ViewVideoRecorder.loadBitmap(paths[j], width, height));
                }
                encoder.finish();
                // This is set before the UI hand-off so that UiHandler sees it when message 100
                // arrives and shows the success toast.
                fragment.gifReady = true;
                try {
                    // Emptying the frame folder lets the next recording start fresh. A failed
                    // delete is ignored.
                    FileUtils.deleteDir(gifCacheDir);
                } catch (IOException e) {
                }
                // Runs on the UI thread. The media scan makes the new GIF visible to other apps,
                // message 100 dismisses the dialog, and quitting this thread's loop ends the thread.
                final Looper looper = Looper.myLooper();
                fragment.getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MediaScanUtil.scanFile(fragment.getHostActivity(), gifPath);
                        fragment.uiHandler.sendEmptyMessage(100);
                        looper.quitSafely();
                    }
                });
                Looper.loop();
            }
        }).start();
    }
}
