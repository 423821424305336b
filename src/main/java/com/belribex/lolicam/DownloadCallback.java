/*
 * Carries the folder and file name a download writes to; DownloadClient.enqueue joins dir and
 * fileName into the File that it later passes to onSuccess.
 */
package com.belribex.lolicam;

/**
 * Result of a DownloadClient download into dir/fileName: onSuccess with the written File, or
 * onFailure. Both run on the download's worker thread.
 */
public abstract class DownloadCallback {
    final String dir;
    final String fileName;

    public DownloadCallback(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public abstract void onSuccess(Object file);

    public abstract void onFailure(Exception e);
}
