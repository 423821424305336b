/*
 * Extends the engine view with the camera screen's controls. Filter, adjustment and intensity
 * changes go to the shared filter; the adjustment and intensity changes are queued as events and
 * followed by a render request. A pause can first ask for a cleared frame, and saveBitmap writes a
 * captured bitmap to a JPEG file.
 */
package com.belribex.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.lolicam.CameraEngineView;
import com.belribex.lolicam.CameraFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen's preview: filter and adjustment changes go to the GL thread, a capture is
 * taken from the next drawn frame.
 */
public class CameraPreview extends CameraEngineView {

    public interface CaptureCallback {
        void onCapture(Bitmap bitmap);
    }

    public boolean autoSaveEnabled;
    private boolean clearOnPause;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFilter(FilterData filterData, AdjustmentData adjustmentData) {
        filter.applyFilter(filterData, adjustmentData);
    }

    public void setAdjustment(AdjustmentData adjustmentData) {
        // Queued rather than applied directly, so the filter changes on the thread that draws;
        // requestRender then makes sure a frame shows the change.
        queueEvent(new CameraFilter.AdjustmentUpdate(filter, adjustmentData));
        requestRender();
    }

    public void setFilterIntensity(float intensity) {
        queueEvent(new CameraFilter.IntensityUpdate(filter, intensity));
        requestRender();
    }

    /** Places the filter's blend image into the visible band l, t, r, b of the preview. */
    public void setPreviewMask(int[] previewSize, int[] blendImageSize, int[] rect) {
        filter.updateScaleBlendTextures(previewSize, blendImageSize, rect);
    }

    public void setClearOnPause(boolean clear) {
        clearOnPause = clear;
    }

    @Override
    public void onPause() {
        // The cleared frame is requested before super.onPause, while the view is still running.
        if (clearOnPause) {
            clearNextFrame = true;
            requestRender();
        }
        super.onPause();
    }

    /** Writes a JPEG with a unique name into dir; "" when there is nothing to write. */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // The file name is the current time in milliseconds plus .jpg, and the JPEG encoder is
        // given quality 95 of 100.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            // Callers get "" both for a null bitmap and for a failed write, so one test covers
            // both.
            return "";
        }
        return file.getAbsolutePath();
    }
}
