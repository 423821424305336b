/*
 * Carries one filter between screens as a Parcelable, with each image held either as encoded bytes
 * or as a path to reload it from; copy() gives a shallow clone to edit. The Parcel constructor and
 * writeToParcel keep the eight fields in one shared order.
 */
package com.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A loaded filter: LUT and blend images (as encoded bytes, or the filter path to reload them
 * from), blend mode and scale type, intensity 0..1 and name.
 */
public class FilterData implements Parcelable, Cloneable {
    private byte[] lutImage;
    private String lutImagePath;
    private byte[] blendImage;
    private String blendImagePath;
    private String blendMode;
    private String blendScaleType;
    private float intensity;
    private String name;

    public FilterData() {
    }

    protected FilterData(Parcel in) {
        // createByteArray returns null when null was written, so a filter held only by path comes
        // back with null image arrays.
        lutImage = in.createByteArray();
        lutImagePath = in.readString();
        blendImage = in.createByteArray();
        blendImagePath = in.readString();
        blendMode = in.readString();
        blendScaleType = in.readString();
        intensity = in.readFloat();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor; the byte arrays are written
        // whole, so large LUT or blend images make a large parcel.
        dest.writeByteArray(lutImage);
        dest.writeString(lutImagePath);
        dest.writeByteArray(blendImage);
        dest.writeString(blendImagePath);
        dest.writeString(blendMode);
        dest.writeString(blendScaleType);
        dest.writeFloat(intensity);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterData> CREATOR = new Creator<FilterData>() {
        @Override
        public FilterData createFromParcel(Parcel in) {
            return new FilterData(in);
        }

        @Override
        public FilterData[] newArray(int size) {
            return new FilterData[size];
        }
    };

    /** A shallow copy: the image arrays are shared until a setter replaces them. */
    public FilterData copy() throws CloneNotSupportedException {
        // Object.clone works here because the class implements Cloneable, so the declared
        // CloneNotSupportedException is not thrown for FilterData itself; strings are immutable,
        // so only the arrays are truly shared.
        return (FilterData) clone();
    }

    public byte[] getLutImage() { return lutImage; }
    public void setLutImage(byte[] lutImage) { this.lutImage = lutImage; }
    public String getLutImagePath() { return lutImagePath; }
    public void setLutImagePath(String lutImagePath) { this.lutImagePath = lutImagePath; }
    public byte[] getBlendImage() { return blendImage; }
    public void setBlendImage(byte[] blendImage) { this.blendImage = blendImage; }
    public String getBlendImagePath() { return blendImagePath; }
    public void setBlendImagePath(String blendImagePath) { this.blendImagePath = blendImagePath; }
    public String getBlendMode() { return blendMode; }
    public void setBlendMode(String blendMode) { this.blendMode = blendMode; }
    public String getBlendScaleType() { return blendScaleType; }
    public void setBlendScaleType(String blendScaleType) { this.blendScaleType = blendScaleType; }
    public float getIntensity() { return intensity; }
    /**
     * Nothing clamps the value; callers keep the 0..1 range.
     */
    public void setIntensity(float intensity) { this.intensity = intensity; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
