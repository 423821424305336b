/*
 * Describes one downloadable text style: most fields mirror the online answer, while the two
 * transient flags track local download progress.
 */
package com.belribex.lolicam.text.entity;

/**
 * An online text style: its id, preview, and the image, JSON and font files it is made of, with
 * the local download state.
 */
public class StyleTextBean {
    private String textStyleId;
    private String preview;
    private String image;
    private String jsonUrl;
    private String fontUrl;
    /**
     * Checksums that pair with jsonUrl and fontUrl.
     */
    private String jsonMd5;
    private String fontMd5;
    private String unlockType;
    /**
     * Local state, not part of the answer; transient keeps it out of serializers that honour the
     * keyword, and both flags start false on every new object.
     */
    private transient boolean downloading;
    private transient boolean downloaded;

    public String getTextStyleId() {
        return textStyleId;
    }

    public String getPreview() {
        return preview;
    }

    public String getImage() {
        return image;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public String getJsonMd5() {
        return jsonMd5;
    }

    public String getFontMd5() {
        return fontMd5;
    }

    /** "1" = free. */
    public String getUnlockType() {
        return unlockType;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
