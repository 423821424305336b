/*
 * A mutable bean built in code through setters, holding an id and two paths for one strip entry.
 * filePath takes either a remote form or a bundled form, so a reader must tell which one it holds
 * before opening it.
 */
package com.belribex.lolicam.entity;

/** A template of the strip: preview in photoPath; filePath is the zip URL or the bundled template's asset folder. */
public class BelribexMuban {
    private String id;
    private String photoPath;
    private String filePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
