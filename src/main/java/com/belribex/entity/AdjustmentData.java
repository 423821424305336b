/*
 * Carries fifteen float slider values between screens as a Parcelable; a new instance has every
 * value at 0, so every effect starts off. The Parcel constructor and writeToParcel read and write
 * the fields in one fixed order, and Android uses CREATOR to rebuild an instance from a parcel.
 * The getters and setters are plain field access with no range checks.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The adjustment slider values, -100..100 (one-sided effects 0..100); 0 leaves an effect off.
 */
public class AdjustmentData implements Parcelable {
    private float beatifyIntensity;
    private float blingIntensity;
    private float dreamIntensity;
    private float aberrationIntensity;
    private float vignetteIntensity;
    private float brightnessIntensity;
    private float contrastIntensity;
    private float saturationIntensity;
    private float sharpenIntensity;
    private float shadowIntensity;
    private float temperatureIntensity;
    private float jamIntensity;
    private float electricityIntensity;
    private float pinkyTemperatureIntensity;
    private float fantasyIntensity;

    public AdjustmentData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so adding, removing or reordering a field must be done in both methods, or every
     * later value lands in the wrong field.
     */
    protected AdjustmentData(Parcel in) {
        beatifyIntensity = in.readFloat();
        blingIntensity = in.readFloat();
        dreamIntensity = in.readFloat();
        aberrationIntensity = in.readFloat();
        vignetteIntensity = in.readFloat();
        brightnessIntensity = in.readFloat();
        contrastIntensity = in.readFloat();
        saturationIntensity = in.readFloat();
        sharpenIntensity = in.readFloat();
        shadowIntensity = in.readFloat();
        temperatureIntensity = in.readFloat();
        jamIntensity = in.readFloat();
        electricityIntensity = in.readFloat();
        pinkyTemperatureIntensity = in.readFloat();
        fantasyIntensity = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: beatify first and fantasy last,
        // fifteen floats in all.
        dest.writeFloat(beatifyIntensity);
        dest.writeFloat(blingIntensity);
        dest.writeFloat(dreamIntensity);
        dest.writeFloat(aberrationIntensity);
        dest.writeFloat(vignetteIntensity);
        dest.writeFloat(brightnessIntensity);
        dest.writeFloat(contrastIntensity);
        dest.writeFloat(saturationIntensity);
        dest.writeFloat(sharpenIntensity);
        dest.writeFloat(shadowIntensity);
        dest.writeFloat(temperatureIntensity);
        dest.writeFloat(jamIntensity);
        dest.writeFloat(electricityIntensity);
        dest.writeFloat(pinkyTemperatureIntensity);
        dest.writeFloat(fantasyIntensity);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Android finds this static CREATOR field by name when it unparcels; createFromParcel hands
     * the Parcel to the protected constructor.
     */
    public static final Creator<AdjustmentData> CREATOR = new Creator<AdjustmentData>() {
        @Override
        public AdjustmentData createFromParcel(Parcel in) {
            return new AdjustmentData(in);
        }

        @Override
        public AdjustmentData[] newArray(int size) {
            // Lets Android allocate a typed array when an array of these is read from a parcel.
            return new AdjustmentData[size];
        }
    };

    public float getBeatifyIntensity() { return beatifyIntensity; }
    /**
     * Each setter stores the value as given; nothing clamps it to -100..100, so callers must keep
     * the range.
     */
    public void setBeatifyIntensity(float v) { beatifyIntensity = v; }
    public float getBlingIntensity() { return blingIntensity; }
    public void setBlingIntensity(float v) { blingIntensity = v; }
    public float getDreamIntensity() { return dreamIntensity; }
    public void setDreamIntensity(float v) { dreamIntensity = v; }
    public float getAberrationIntensity() { return aberrationIntensity; }
    public void setAberrationIntensity(float v) { aberrationIntensity = v; }
    public float getVignetteIntensity() { return vignetteIntensity; }
    public void setVignetteIntensity(float v) { vignetteIntensity = v; }
    public float getBrightnessIntensity() { return brightnessIntensity; }
    public void setBrightnessIntensity(float v) { brightnessIntensity = v; }
    public float getContrastIntensity() { return contrastIntensity; }
    public void setContrastIntensity(float v) { contrastIntensity = v; }
    public float getSaturationIntensity() { return saturationIntensity; }
    public void setSaturationIntensity(float v) { saturationIntensity = v; }
    public float getSharpenIntensity() { return sharpenIntensity; }
    public void setSharpenIntensity(float v) { sharpenIntensity = v; }
    public float getShadowIntensity() { return shadowIntensity; }
    public void setShadowIntensity(float v) { shadowIntensity = v; }
    public float getTemperatureIntensity() { return temperatureIntensity; }
    public void setTemperatureIntensity(float v) { temperatureIntensity = v; }
    public float getJamIntensity() { return jamIntensity; }
    public void setJamIntensity(float v) { jamIntensity = v; }
    public float getElectricityIntensity() { return electricityIntensity; }
    public void setElectricityIntensity(float v) { electricityIntensity = v; }
    public float getPinkyTemperatureIntensity() { return pinkyTemperatureIntensity; }
    public void setPinkyTemperatureIntensity(float v) { pinkyTemperatureIntensity = v; }
    public float getFantasyIntensity() { return fantasyIntensity; }
    public void setFantasyIntensity(float v) { fantasyIntensity = v; }
}
