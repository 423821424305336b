/*
 * Keeps the open Camera and its pending Camera.Parameters in static fields shared by the camera
 * thread and the UI. openCamera and releaseCamera change the device and always drop the cached
 * parameters, so edits never carry over to another device. open fetches fresh parameters and turns
 * the display, the setters edit that cached copy (fetched lazily by parameters() when open was
 * skipped), and applyParameters or close pushes it to the device; setFlashMode pushes at once.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * Static access to the camera the preview holds open. open(Activity) starts a parameter session
 * on it (and turns the display to the activity's rotation), close() commits it; setters edit
 * the session's parameters and applyParameters() commits again (setFlashMode commits at once).
 */
public final class CameraController {
    private static final String TAG = "CameraController";
    /** Flash modes by their int code: 0 off, 1 on, 2 auto, 3 torch. */
    static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_ON,
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH};

    /**
     * Volatile because the camera thread opens and releases it while other threads read it; each
     * method copies it to a local before use.
     */
    static volatile Camera camera;
    static int cameraId;
    private static Camera.Parameters parameters;

    public interface CameraStateListener {
        void onCameraReady(boolean isFlashHidden);

        void onCameraError();
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** Opens the device for the preview; null when it can't be had (in use, no permission). */
    static Camera openCamera(int id) {
        try {
            camera = Camera.open(id);
            cameraId = id;
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + id, e);
            camera = null;
        }
        parameters = null;
        return camera;
    }

    static void releaseCamera() {
        Camera c = camera;
        // The field is cleared before releasing, so a reader that copies it afterwards sees null
        // rather than a released device.
        camera = null;
        parameters = null;
        if (c != null) {
            // The preview callback is removed first so no frame is delivered while the preview
            // stops.
            c.setPreviewCallback(null);
            c.stopPreview();
            c.release();
        }
    }

    public static void open(Activity activity) {
        Camera c = camera;
        if (c == null) {
            return;
        }
        parameters = c.getParameters();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // getRotation returns 0 to 3, so this gives 0, 90, 180 or 270 degrees.
        int degrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
        // Example: a back lens with orientation 90 on a display turned 90 gives (90 - 90 + 360) %
        // 360 = 0; a front lens with orientation 270 at rotation 0 gives (360 - 270) % 360 = 90,
        // the front formula also undoing the mirror.
        int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360;
        c.setDisplayOrientation(rotation);
    }

    public static void close() {
        applyParameters();
    }

    public static void setFlashMode(int mode) {
        Camera.Parameters p = parameters();
        // Codes outside 0 to 3 and a missing camera are ignored, as are modes the device does not
        // list.
        if (p == null || mode < 0 || mode >= FLASH_MODES.length) {
            return;
        }
        List<String> supported = p.getSupportedFlashModes();
        if (supported != null && supported.contains(FLASH_MODES[mode])) {
            p.setFlashMode(FLASH_MODES[mode]);
            applyParameters();
        }
    }

    /** The camera's current flash mode as its code; 0 when it has none. */
    public static int getDefaultFlashMode() {
        Camera.Parameters p = parameters();
        String mode = p == null ? null : p.getFlashMode();
        for (int i = 0; i < FLASH_MODES.length; i++) {
            // A mode not in the table, such as red-eye, also falls through to 0.
            if (FLASH_MODES[i].equals(mode)) {
                return i;
            }
        }
        return 0;
    }

    public static void setFocusMode(String mode) {
        Camera.Parameters p = parameters();
        // Only edits the cached parameters; they reach the device at the next applyParameters.
        if (p != null && p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(mode)) {
            p.setFocusMode(mode);
        }
    }

    public static void setAutoFocusCallback(Camera.AutoFocusCallback callback) {
        Camera c = camera;
        if (c == null) {
            return;
        }
        try {
            // Any running focus is cancelled first so the callback answers this request.
            c.cancelAutoFocus();
            c.autoFocus(callback);
        } catch (RuntimeException e) {
            Log.e(TAG, "autoFocus", e);
        }
    }

    public static void applyParameters() {
        Camera c = camera;
        if (c != null && parameters != null) {
            try {
                // A rejected set is only logged, and the cached parameters stay as edited.
                c.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(TAG, "setParameters", e);
            }
        }
    }

    private static Camera.Parameters parameters() {
        if (parameters == null && camera != null) {
            parameters = camera.getParameters();
        }
        return parameters;
    }
}
