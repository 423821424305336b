/*
 * Gson fills these read-only string fields from an ad object. The flags and the link type are
 * text, so a check must match "1", not 1.
 */
package com.belribex.lolicam.entity;

/** One own ad: linkType "1" web page, "2" view intent, "3" download, "4" payment; isStatAd "1" = report stats. */
public class ApiAdInfo {
    private String id;
    private String name;
    private String image;
    private String linkType;
    private String linkId;
    private String md5;
    /**
     * A String flag, so it is null when the key is missing rather than false.
     */
    private String isStatAd;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getMd5() {
        return md5;
    }

    public String getIsStatAd() {
        return isStatAd;
    }
}
