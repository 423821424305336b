/*
 * A mutable holder for one feedback text, set and read through its accessors.
 */
package com.belribex.lolicam.entity;

public class FeedbackInfo {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
