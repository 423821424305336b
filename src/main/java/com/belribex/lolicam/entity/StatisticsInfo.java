/*
 * Callers fill only the fields of one record kind through setters; id is the one value that is
 * also read back.
 */
package com.belribex.lolicam.entity;

/**
 * One statistics record of the eventStat upload (metaJson is a list of these): an app event
 * (event, source and the app fields), an ad event (slot, action, itemId, isStatAd) or a use event.
 * Unset fields are left out of the JSON.
 */
public class StatisticsInfo {
    private String appver;
    private String channel;
    private String network;
    private String osid;
    /**
     * The timestamp is kept as text, and its format is up to the caller.
     */
    private String ts;
    private String event;
    private String source;
    /**
     * Boxed, so an unset slot or action stays null and is dropped, while a set 0 is still written;
     * the int setters box the value.
     */
    private Integer slot;
    private Integer action;
    private String itemId;
    private String isStatAd;
    /** Download task of an ad download; not uploaded. */
    private transient long id;

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOsid(String osid) {
        this.osid = osid;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setIsStatAd(String isStatAd) {
        this.isStatAd = isStatAd;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
