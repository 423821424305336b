/*
 * Holds a canvas width/height float array and an image rectangle in a form that can travel between
 * Android components inside a Parcel. writeToParcel flattens the two fields and the Parcel
 * constructor, reached through CREATOR, reads them back.
 */
package com.belribex.entity;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class UV implements Parcelable {

    private float[] canvasWH;
    private Rect imgLTRB;

    public float[] getCanvasWH() {
        return canvasWH;
    }

    public void setCanvasWH(float[] canvasWH) {
        this.canvasWH = canvasWH;
    }

    public Rect getImgLTRB() {
        return imgLTRB;
    }

    public void setImgLTRB(Rect imgLTRB) {
        this.imgLTRB = imgLTRB;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, float array first and then the Rect, must match the read order in
        // the Parcel constructor, or every later read is misaligned.
        dest.writeFloatArray(this.canvasWH);
        dest.writeParcelable(this.imgLTRB, flags);
    }

    public UV() {
    }

    protected UV(Parcel in) {
        this.canvasWH = in.createFloatArray();
        // The Rect class loader lets the nested Rect be rebuilt from its own Parcelable data.
        this.imgLTRB = in.readParcelable(Rect.class.getClassLoader());
    }

    /**
     * Parcel and Intent extras use this static CREATOR to rebuild UV objects and arrays.
     */
    public static final Parcelable.Creator<UV> CREATOR = new Parcelable.Creator<UV>() {
        @Override
        public UV createFromParcel(Parcel source) {
            return new UV(source);
        }

        @Override
        public UV[] newArray(int size) {
            return new UV[size];
        }
    };

    @Override
    public String toString() {
        return "UV{" +
                "canvasWH=" + Arrays.toString(canvasWH) +
                ", imgLTRB=" + imgLTRB +
                '}';
    }
}
