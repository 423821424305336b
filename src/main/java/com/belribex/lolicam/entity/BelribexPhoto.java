/*
 * A mutable bean for one strip sticker, filled through setters. The prefix of photoPath decides
 * between remote and local, thumb holds a separate preview path, and BelribexSticker extends this
 * class with a file type.
 */
package com.belribex.lolicam.entity;

/** A sticker of the strip; a photoPath starting with "http" is a remote one. */
public class BelribexPhoto {
    private String photoPath;
    private String photoId;
    private String thumb;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
