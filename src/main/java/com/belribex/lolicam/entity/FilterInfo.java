/*
 * Describes one filter, built in one of two ways: the no-argument constructor lets Gson fill it,
 * while the full constructor builds entries in code. Identity, path and effect values are fixed
 * after creation. Only name, free and unlockType have setters, so a list can be relabelled or
 * unlocked without rebuilding its entries.
 */
package com.belribex.lolicam.entity;

/**
 * One entry of the filter list: its package path (read by FilterLoader), default intensity and
 * the dream/aberration/vignette values it brings, and whether it is free.
 */
public class FilterInfo {
    private int id;
    private int index;
    private String name;
    private String filterPath;
    private float intensity;
    private float blurIntensity;
    private float aberration;
    private float vignette;
    private boolean free;
    private String unlockType;

    public FilterInfo() {
    }

    /** index: position of the name in R.array.a. */
    public FilterInfo(int id, int index, String name, String filterPath, float intensity, float blurIntensity,
                      float aberration, float vignette, boolean free, String unlockType) {
        this.id = id;
        this.index = index;
        this.name = name;
        this.filterPath = filterPath;
        this.intensity = intensity;
        this.blurIntensity = blurIntensity;
        this.aberration = aberration;
        this.vignette = vignette;
        this.free = free;
        this.unlockType = unlockType;
    }

    public int getId() { return id; }
    public int getIndex() { return index; }
    public String getName() { return name; }
    /**
     * Replaces the name passed in, while index still points at the original array entry.
     */
    public void setName(String name) { this.name = name; }
    public String getFilterPath() { return filterPath; }
    public float getIntensity() { return intensity; }
    public float getBlurIntensity() { return blurIntensity; }
    public float getAberration() { return aberration; }
    public float getVignette() { return vignette; }
    public boolean isFree() { return free; }
    /**
     * Together with setUnlockType, this is the only way to change the lock state after
     * construction.
     */
    public void setFree(boolean free) { this.free = free; }
    public String getUnlockType() { return unlockType; }
    public void setUnlockType(String unlockType) { this.unlockType = unlockType; }
}
