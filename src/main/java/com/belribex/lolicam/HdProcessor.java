/*
 * Builds the full-size export image. process decodes the photo at about the output's longer side
 * and runs it through FilterPipeline when effects() names anything. It draws the photo onto canvas
 * through the stored photo matrix, or stretched over the whole bitmap. Each layer image is then
 * decoded, drawn with its own matrix scaled by scale, and recycled. save compresses a bitmap to
 * disk and fires the callback. scale, bitmap, canvas and paint must be set before process, which
 * reads bitmap for the target size and draws through canvas.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Redraws an editor composition at high resolution: the photo, filtered at full size through
 * FilterPipeline, then the layers, all scaled by scale onto bitmap. HdService sets up scale,
 * bitmap, canvas and paint before process().
 */
public class HdProcessor {

    public interface ProcessCallback {
        void onComplete();
    }

    private final Context context;
    private final FilterData filterData;
    private final AdjustmentData adjustmentData;
    public HdCanvas hdCanvas;
    public ProcessCallback processCallback;
    public float scale;
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;

    /** filterTag is the editor's save title; the output needs nothing from it. */
    public HdProcessor(Context context, HdCanvas hdCanvas, FilterData filterData, AdjustmentData adjustmentData, String filterTag) {
        this.context = context;
        this.hdCanvas = hdCanvas;
        this.filterData = filterData;
        this.adjustmentData = adjustmentData;
    }

    public void process() {
        // The target is the output's longer side, so the decode keeps at least that much detail.
        Bitmap photo = decode(hdCanvas.getPhotoPath(), Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (photo != null) {
            Bitmap filtered = applyEffects(photo);
            if (hdCanvas.getPhotoMatrix() != null) {
                Matrix place = new Matrix();
                place.setValues(hdCanvas.getPhotoMatrix());
                // The stored matrix is built for a unit-sized photo. Pre-scaling by 1/size lets it
                // apply to the bitmap's real pixels, and post-scaling by scale turns editor
                // coordinates into output pixels. A 2000 px wide photo is first shrunk by 1/2000
                // before the matrix places it.
                place.preScale(1f / filtered.getWidth(), 1f / filtered.getHeight());
                place.postScale(scale, scale);
                canvas.drawBitmap(filtered, place, paint);
            } else {
                // Without a matrix, the photo is stretched to fill the whole output regardless of
                // its aspect ratio.
                canvas.drawBitmap(filtered, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
            }
        }
        for (HdCanvas.Layer layer : hdCanvas.getLayers()) {
            // Layers are drawn in list order, later ones on top. A layer that fails to decode is
            // skipped.
            Bitmap image = BitmapDecoder.decode(layer.imagePath, null);
            if (image == null) {
                continue;
            }
            Matrix matrix = new Matrix();
            matrix.setValues(layer.matrix);
            // Post-scaling keeps the layer's own placement and converts it to output pixels.
            matrix.postScale(scale, scale);
            canvas.drawBitmap(image, matrix, paint);
            // Recycled at once, so only one layer bitmap is held at a time.
            image.recycle();
        }
    }

    /** Writes PNG for a ".png" path, JPEG otherwise, then reports completion. */
    public void save(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // toLowerCase makes ".PNG" count as well.
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 95 matters only for JPEG; PNG ignores it.
            bitmap.compress(format, 95, out);
        } catch (IOException e) {
            // A write failure is only printed. The callback still fires below, so completion does
            // not imply a written file.
            e.printStackTrace();
        }
        if (processCallback != null) {
            processCallback.onComplete();
        }
    }

    /** The effect keys FilterPipeline needs for this filter and these adjustments. */
    String effects() {
        StringBuilder effects = new StringBuilder();
        // The filter counts when any of its four image fields, bitmap or path, is set.
        if (filterData != null && (filterData.getLutImage() != null || filterData.getLutImagePath() != null
                || filterData.getBlendImage() != null || filterData.getBlendImagePath() != null)) {
            effects.append("filter ");
        }
        AdjustmentData a = adjustmentData;
        if (a != null) {
            float[] values = {a.getBrightnessIntensity(), a.getContrastIntensity(), a.getSaturationIntensity(),
                    a.getSharpenIntensity(), a.getShadowIntensity(), a.getBeatifyIntensity(), a.getAberrationIntensity(),
                    a.getVignetteIntensity(), a.getTemperatureIntensity(), a.getDreamIntensity(), a.getJamIntensity(),
                    a.getElectricityIntensity(), a.getPinkyTemperatureIntensity(), a.getBlingIntensity(), a.getFantasyIntensity()};
            String[] keys = {"brightness", "contrast", "saturation", "sharpen", "shadow", "beauty", "aberration",
                    "vignette", "temperature", "dream", "jam", "electricity", "pinky_temperature", "bling", "fantasy"};
            // keys and values share positions. Every non-zero value, negative ones too, adds its
            // key. A filter plus contrast 0.5 and vignette 0.2 gives "filter contrast vignette".
            for (int i = 0; i < keys.length; i++) {
                if (values[i] != 0f) {
                    effects.append(keys[i]).append(' ');
                }
            }
        }
        return effects.toString().trim();
    }

    /**
     * Runs the photo through the GL chain when any effect is on. The export's filter copy carries
     * the package path in place of the image bytes, so the images are reloaded from it.
     */
    private Bitmap applyEffects(Bitmap photo) {
        String effects = effects();
        // No effect is on, so the same photo object is returned and no GL work runs.
        if (effects.isEmpty()) {
            return photo;
        }
        FilterData filter = null;
        if (filterData != null) {
            try {
                // Works on a copy, so loading images into it leaves the caller's filterData
                // unchanged. If copying is refused, the original is used and receives the images.
                filter = filterData.copy();
            } catch (CloneNotSupportedException e) {
                filter = filterData;
            }
            if (filter.getLutImage() == null && filter.getLutImagePath() != null) {
                // Only the image matching the missing field is taken from what FilterLoader.load
                // returns.
                filter.setLutImage(FilterLoader.load(context, filter.getLutImagePath()).getLutImage());
            }
            if (filter.getBlendImage() == null && filter.getBlendImagePath() != null) {
                filter.setBlendImage(FilterLoader.load(context, filter.getBlendImagePath()).getBlendImage());
            }
        }
        FilterPipeline pipeline = new FilterPipeline(context, photo, effects);
        try {
            // filter is null when no filterData was given.
            Bitmap result = pipeline.applyFilter(filter, adjustmentData);
            // Copied before the finally block releases the pipeline, so the returned bitmap is
            // separate from the pipeline's result.
            return result.copy(Bitmap.Config.ARGB_8888, false);
        } finally {
            pipeline.release();
        }
    }

    /** Decodes the photo subsampled by powers of two while its longer side stays >= target. */
    static Bitmap decode(String path, int target) {
        BitmapFactory.Options options = BitmapOptionsHelper.decodeBounds(path);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // A 4000 px photo for a 1080 target: 4000/2 = 2000 ≥ 1080 gives sample 2, and 4000/4 =
        // 1000 < 1080 stops. The photo decodes at about 2000 px.
        while (longer / (sample * 2) >= target) {
            sample *= 2;
        }
        // The same options object, carrying the bounds, now decodes the pixels at the chosen
        // sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapDecoder.decode(path, options);
    }
}
