/*
 * Adds only fileType to BelribexPhoto, so it can stand wherever a BelribexPhoto is expected.
 */
package com.belribex.lolicam.entity;

/** A remote sticker of the strip, with its file type (e.g. "gif"). */
public class BelribexSticker extends BelribexPhoto {
    private String fileType;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
