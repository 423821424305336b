/*
 * A mutable bean for one crop tool, holding three resource ids that are set one at a time through
 * setters. Each id stays 0 until its setter is called.
 */
package com.belribex.lolicam.entity;

/**
 * One tool of the crop panel: its label and its icons for the normal and selected state.
 */
public class Cutphotoment {
    private int resId;
    /**
     * Paired with normalDrawableId; which of the two is drawn depends on the tool's state.
     */
    private int selectedDrawableId;
    private int normalDrawableId;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getSelectedDrawableId() {
        return selectedDrawableId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public int getNormalDrawableId() {
        return normalDrawableId;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }
}
