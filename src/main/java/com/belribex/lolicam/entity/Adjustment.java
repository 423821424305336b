/*
 * Describes one adjustment tool and carries its current value; the mode constant ties it to one
 * intensity of AdjustmentData. A caller builds each tool once with its fixed look and bar type,
 * and keeps intensity and fromUser as its live state. A value is pushed into the shared
 * AdjustmentData through apply.
 */
package com.belribex.lolicam.entity;

import com.belribex.entity.AdjustmentData;

/**
 * One tool of the adjustment strip: its mode, label and icons, whether it is free, which bar
 * it uses (isDoubleEndIntensity: 0 plain 0..100, 1 double-ended -100..100, 2 bling) and its value.
 */
public class Adjustment {
    /**
     * Mode ids are not contiguous and do not follow declaration order; apply switches on these
     * exact values.
     */
    public static final int BRIGHTNESS = 2, CONTRAST = 3, SATURATION = 4, TEMPERATURE = 6, SHADOW = 7,
            SHARPEN = 8, VIGNETTE = 9, BEAUTY = 11, DREAM = 12, FANTASY = 16, ABERRATION = 15, BLING = 17,
            JAM = 19, ELECTRICITY = 20, PINKY_TEMPERATURE = 21;

    private final int mode;
    private final int resId;
    private final int normalDrawableId;
    private final int selectedDrawableId;
    private final boolean free;
    /**
     * Public and final, so it is read directly and the bar type never changes after construction.
     */
    public final int isDoubleEndIntensity;
    /**
     * Starts at 0 until setIntensity is called.
     */
    private float intensity;
    /**
     * Starts false, and its setter is the only way it changes.
     */
    private boolean fromUser;

    public Adjustment(int mode, int resId, int normalDrawableId, int selectedDrawableId, boolean free, int isDoubleEndIntensity) {
        this.mode = mode;
        this.resId = resId;
        this.normalDrawableId = normalDrawableId;
        this.selectedDrawableId = selectedDrawableId;
        this.free = free;
        this.isDoubleEndIntensity = isDoubleEndIntensity;
    }

    /** Writes value into the AdjustmentData field of the adjustment's mode. */
    public static void apply(Adjustment adjustment, float value, AdjustmentData data) {
        switch (adjustment.getMode()) {
            case BRIGHTNESS: data.setBrightnessIntensity(value); break;
            case CONTRAST: data.setContrastIntensity(value); break;
            case SATURATION: data.setSaturationIntensity(value); break;
            case TEMPERATURE: data.setTemperatureIntensity(value); break;
            case SHADOW: data.setShadowIntensity(value); break;
            case SHARPEN: data.setSharpenIntensity(value); break;
            case VIGNETTE: data.setVignetteIntensity(value); break;
            case BEAUTY: data.setBeatifyIntensity(value); break;
            case DREAM: data.setDreamIntensity(value); break;
            case FANTASY: data.setFantasyIntensity(value); break;
            case ABERRATION: data.setAberrationIntensity(value); break;
            case BLING: data.setBlingIntensity(value); break;
            case JAM: data.setJamIntensity(value); break;
            case ELECTRICITY: data.setElectricityIntensity(value); break;
            case PINKY_TEMPERATURE: data.setPinkyTemperatureIntensity(value); break;
            default: break;
        }
    }

    public int getMode() { return mode; }
    public int getResId() { return resId; }
    public int getNormalDrawableId() { return normalDrawableId; }
    public int getSelectedDrawableId() { return selectedDrawableId; }
    public boolean isFree() { return free; }
    public float getIntensity() { return intensity; }
    public void setIntensity(float intensity) { this.intensity = intensity; }
    public boolean isFromUser() { return fromUser; }
    public void setFromUser(boolean fromUser) { this.fromUser = fromUser; }
}
