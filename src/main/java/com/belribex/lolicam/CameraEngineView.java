/*
 * Runs the camera preview through a GL filter chain and onto the screen. The camera is opened and
 * released on a private HandlerThread; its preview callback converts each NV21 frame to an upright
 * ARGB bitmap, leaves it in pendingFrame and asks for a render. On the GL thread onDrawFrame
 * uploads the newest pending frame to the filter's input texture, runs the filter, draws its
 * output and, when captureCallback is set, reads the drawn pixels back into a bitmap. Results of
 * opening the camera reach the listener on the main thread.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera preview surface. The camera runs on its own thread and delivers NV21 frames; each
 * is turned upright (and mirrored for the front lens) into a 2D texture, passed through
 * CameraFilter and drawn to the screen. The view keeps the aspect aspectWidth:aspectHeight.
 */
public class CameraEngineView extends GLSurfaceView implements GLSurfaceView.Renderer, Camera.PreviewCallback {
    static final String EFFECTS = "filter beauty aberration vignette dream bling";

    public int aspectWidth;
    public int aspectHeight;
    public int cameraId = -1;
    public CameraController.CameraStateListener engineListener;
    public final Handler cameraHandler;
    public int flashModeSetting;
    /** Set to take the next drawn frame: it is read back, handed over on the GL thread, and cleared. */
    public volatile com.belribex.camera.CameraPreview.CaptureCallback captureCallback;
    private final HandlerThread cameraThread;
    protected final CameraFilter filter;
    private final ReadbackDrawer drawer = new ReadbackDrawer(true);
    private SurfaceTexture previewTexture;
    /**
     * Only the newest frame is kept: a frame that arrives before the previous one is drawn
     * replaces it.
     */
    private volatile Bitmap pendingFrame;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * When set, the next draw paints black and skips the filter and any capture, then resets the
     * flag.
     */
    protected volatile boolean clearNextFrame;

    public CameraEngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, which fixes the context version.
        setEGLContextClientVersion(3);
        filter = new CameraFilter(this, EFFECTS);
        setRenderer(this);
        // Renders only on requestRender, so frames are drawn as the camera delivers them rather
        // than continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        // The thread lives until release() quits it; each view owns one.
        cameraThread = new HandlerThread("CameraThread");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows width: 1080 wide at 3:4 measures 1440 high. Without both aspect values
        // the parent's measure stands.
        if (aspectWidth > 0 && aspectHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width * aspectHeight / aspectWidth);
        }
    }

    /** Opens the camera on the camera thread and reports to the listener. */
    public void startPreview(final int id, CameraController.CameraStateListener listener) {
        // Set on the caller's thread before the open is queued, so report finds it.
        engineListener = listener;
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                openCamera(id);
            }
        });
    }

    /** On the camera thread: close the current camera and open the other lens. */
    public void switchCameraOnHandler() {
        CameraController.releaseCamera();
        // Ids alternate between 0 and 1; any other current id goes to 0. Must run on
        // cameraHandler's thread.
        openCamera(cameraId == 0 ? 1 : 0);
    }

    void openCamera(int id) {
        // Any open device is released first, so repeated starts never hold two cameras.
        CameraController.releaseCamera();
        Camera camera = CameraController.openCamera(id);
        if (camera == null) {
            report(false, false);
            return;
        }
        cameraId = id;
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closestPreviewSize(parameters);
            // With no supported sizes the camera's default preview size is kept.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            if (previewTexture != null) {
                previewTexture.release();
            }
            // The texture only gives the camera a target; frames are taken from the preview
            // callback. The previous texture is released above so switching lenses does not leave
            // it behind.
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            CameraController.releaseCamera();
            report(false, false);
            return;
        }
        flashModeSetting = CameraController.getDefaultFlashMode();
        java.util.List<String> flashModes = camera.getParameters().getSupportedFlashModes();
        // The flash button is hidden when the device lists no flash modes or just one, for example
        // only off.
        report(true, flashModes == null || flashModes.size() <= 1);
    }

    /** The listener changes views, so the camera thread's result is handed to the main thread. */
    private void report(final boolean ready, final boolean flashHidden) {
        // The listener is read now, on the camera thread; it must be non-null when the posted
        // runnable runs.
        final CameraController.CameraStateListener listener = engineListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onCameraReady(flashHidden);
                } else {
                    listener.onCameraError();
                }
            }
        });
    }

    /** The preview size nearest to the 1280x720 sensor frame that fills the 720x1280 surface. */
    private static Camera.Size closestPreviewSize(Camera.Parameters parameters) {
        Camera.Size best = null;
        for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
            // Picks the size whose pixel count is closest to 921600: 960x720 (off by 230400) beats
            // 1920x1080 (off by 1152000). On a tie the earlier size stays, because the test is
            // strict.
            if (best == null || Math.abs(s.width * s.height - 1280 * 720) < Math.abs(best.width * best.height - 1280 * 720)) {
                best = s;
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Size and lens info are read again for every frame, so they follow a switch of lens.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Bitmap frame = Bitmap.createBitmap(nv21ToArgb(data, size.width, size.height), size.width, size.height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        // Rotating by the lens orientation turns the frame upright, so a 1280x720 frame at 90
        // degrees comes out 720x1280; the front lens is then mirrored so the preview behaves like
        // a mirror.
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        pendingFrame = Bitmap.createBitmap(frame, 0, 0, size.width, size.height, matrix, true);
        requestRender();
    }

    /**
     * NV21 holds width*height luma bytes, then interleaved V and U bytes, one pair per 2x2 block.
     * The conversion uses BT.601 studio-range coefficients in fixed point scaled by 1024.
     */
    static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            // Two rows share one chroma row, hence j >> 1.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0, v = 0;
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (0xff & nv21[j * width + i]) - 16);
                // A new V,U pair is read on even columns and reused for the odd one.
                if ((i & 1) == 0) {
                    v = (0xff & nv21[uvp++]) - 128;
                    u = (0xff & nv21[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // After clamping each channel has 18 bits, bits 10 to 17 holding the 8-bit value,
                // and the shifts move those bits into red, green and blue. Example: luma 235 gives
                // y 219 and 261048, which is 254 in every channel when u and v are 0.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        // 262143 is the largest 18-bit value, so no channel spills into its neighbour after the
        // shift.
        return value < 0 ? 0 : Math.min(value, 262143);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        filter.onSurfaceCreated();
        // The input texture is created after the filter's own setup and again on every new GL
        // context, since textures end with their context.
        filter.inputTexture = GlUtils.createTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (clearNextFrame) {
            clearNextFrame = false;
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return;
        }
        Bitmap frame = pendingFrame;
        // Taken and cleared together so each frame is uploaded once; without a new frame the last
        // texture is filtered again.
        pendingFrame = null;
        if (frame != null) {
            GlUtils.loadTexture(filter.inputTexture, frame, true);
        }
        filter.onDrawFrame();
        com.belribex.camera.CameraPreview.CaptureCallback capture = captureCallback;
        // Four bytes per pixel, sized to the surface; null when no capture is pending.
        ByteBuffer pixels = capture != null ? ByteBuffer.allocate(surfaceWidth * surfaceHeight * 4) : null;
        drawer.draw(filter.outputTexture, surfaceWidth, surfaceHeight, -1, -1, pixels);
        if (pixels != null) {
            Bitmap raw = GlUtils.createBitmap(pixels, surfaceWidth, surfaceHeight);
            // GL rows start at the bottom.
            Matrix flip = new Matrix();
            flip.postScale(1, -1);
            // Cleared before the callback runs so one request takes exactly one frame; the
            // callback runs on the GL thread.
            captureCallback = null;
            capture.onCapture(Bitmap.createBitmap(raw, 0, 0, surfaceWidth, surfaceHeight, flip, false));
        }
    }

    @Override
    public void onPause() {
        // Release is queued on the camera thread so it runs after any open already waiting there.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraController.releaseCamera();
            }
        });
        super.onPause();
    }

    public void release() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                CameraController.releaseCamera();
                // The thread quits only after releasing; work posted after this is not run.
                cameraThread.quit();
            }
        });
    }
}
