/*
 * Has setters and no getters, so its fields are read only by reflection, such as by a JSON
 * serializer.
 */
package com.belribex.lolicam.entity;

/** Use of a resource: type ("use"), sticker id sid or template id tid. */
public class ResStat {
    private String type;
    private String sid;
    private String tid;

    public void setType(String type) {
        this.type = type;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
