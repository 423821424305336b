/*
 * Collects a composition as a Parcelable so it can be handed on for rendering. The size and the
 * two paths are fixed at construction, while the photo matrix, the output limit and the ordered
 * layers are added later. Each Matrix passed in is flattened to its nine values at call time, so
 * the Parcel holds only ints, strings and float arrays.
 */
package com.belribex.entity;

import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's composition to redraw at high resolution: its size, the photo filling it, and the
 * layers (image files placed by a matrix in composition coordinates) drawn over it in order. The
 * result is written to outputPath.
 */
public class HdCanvas implements Parcelable {
    /** The longer side of the output unless set otherwise. */
    public static final int DEFAULT_MAX_DIMENSION = 2048;

    private final int width;
    private final int height;
    private final String photoPath;
    private final String outputPath;
    /**
     * Starts at the default and is parcelled with the rest, so a changed limit reaches the
     * receiver.
     */
    private int maxDimension = DEFAULT_MAX_DIMENSION;
    /** Matrix values mapping the photo's unit square into the composition; null: the photo fills it. */
    private float[] photoMatrix;
    private final List<Layer> layers = new ArrayList<>();

    public HdCanvas(int width, int height, String photoPath, String outputPath) {
        this.width = width;
        this.height = height;
        this.photoPath = photoPath;
        this.outputPath = outputPath;
    }

    /**
     * Reads in the order writeToParcel writes: ints and strings first, then the layer list, and
     * the photo matrix last.
     */
    protected HdCanvas(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        photoPath = in.readString();
        outputPath = in.readString();
        maxDimension = in.readInt();
        // readTypedList fills the list that already exists, which lets layers stay final while it
        // is restored.
        in.readTypedList(layers, Layer.CREATOR);
        // A null photoMatrix is written as a null array and comes back as null, which keeps the
        // case where the photo fills the composition.
        photoMatrix = in.createFloatArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(photoPath);
        dest.writeString(outputPath);
        dest.writeInt(maxDimension);
        dest.writeTypedList(layers);
        dest.writeFloatArray(photoMatrix);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HdCanvas> CREATOR = new Creator<HdCanvas>() {
        @Override
        public HdCanvas createFromParcel(Parcel in) {
            return new HdCanvas(in);
        }

        @Override
        public HdCanvas[] newArray(int size) {
            return new HdCanvas[size];
        }
    };

    public void addLayer(String imagePath, Matrix matrix) {
        // The values are copied when the layer is added, so later changes to the Matrix do not
        // move this layer.
        float[] values = new float[9];
        matrix.getValues(values);
        layers.add(new Layer(imagePath, values));
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getPhotoPath() { return photoPath; }
    public String getOutputPath() { return outputPath; }
    public int getMaxDimension() { return maxDimension; }
    public void setMaxDimension(int maxDimension) { this.maxDimension = maxDimension; }
    /**
     * Returns the live list, not a copy.
     */
    public List<Layer> getLayers() { return layers; }
    public float[] getPhotoMatrix() { return photoMatrix; }

    public void setPhotoMatrix(Matrix matrix) {
        // Copies the same way addLayer does: the nine values in Matrix.getValues order, taken at
        // this call.
        photoMatrix = new float[9];
        matrix.getValues(photoMatrix);
    }

    public static class Layer implements Parcelable {
        public final String imagePath;
        /** Matrix values mapping the image into composition coordinates. */
        public final float[] matrix;

        /**
         * Package-private, so code outside the package makes layers only through addLayer.
         */
        Layer(String imagePath, float[] matrix) {
            this.imagePath = imagePath;
            this.matrix = matrix;
        }

        protected Layer(Parcel in) {
            imagePath = in.readString();
            matrix = in.createFloatArray();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imagePath);
            dest.writeFloatArray(matrix);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Layer> CREATOR = new Creator<Layer>() {
            @Override
            public Layer createFromParcel(Parcel in) {
                return new Layer(in);
            }

            @Override
            public Layer[] newArray(int size) {
                return new Layer[size];
            }
        };
    }
}
