/*
 * Records a region of a View into an H.264 MP4 file. start fits the region with computeFixedRect
 * and picks a surface-input AVC encoder with findAvcEncoder. It then configures the encoder and
 * muxer and schedules a FrameCaptureTask on a RepeatTimer bound to the main looper. The public
 * codec, muxer and timing fields are shared state: start fills them in, and the task advances,
 * releases and resets them, so each instance handles one recording at a time. Static helpers draw
 * a view region into a bitmap and write or read raw pixel dumps.
 */
package com.belribex.lolicam;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state for encoding captured frames into an AVC video track.
 */
@TargetApi(value = 18)
public class ViewVideoRecorder {

    /**
     * Repeats a task on the main looper. Each tick first reposts itself after delayMs, then runs
     * the task. Stopping means clearing running and removing the already-posted tick; once quit is
     * set, schedule always throws, so each timer is used only once.
     */
    public static final class RepeatTimer {

        public final synchronized void schedule(Runnable task) throws IllegalStateException, IllegalArgumentException {
            if (quit) {
                throw new IllegalStateException("Timer has been quit.");
            }
            if (running) {
                throw new IllegalStateException("Timer is running. You should stop it before schedule a new one.");
            }
            // 83 ms between ticks is about 12 per second, matching the encoder's 12 fps.
            this.delayMs = 83;
            this.task = task;
            running = true;
            handler.post(tickRunnable);
        }

        boolean running = false;
        boolean quit = false;
        Runnable task;
        long delayMs;

        Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    if (!quit) {
                        // The repost happens before task.run, so a task that wants to stop must
                        // remove this pending callback itself.
                        handler.postDelayed(tickRunnable, delayMs);
                    }
                }
                task.run();
            }
        };
        /**
         * Main looper: capture, drawing and encoder draining all run on the UI thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());
    }

    public interface FrameListener {
        /**
         * Frame Callback.
         *
         * @param frameIndex Frame index
         * @param frame      The frame Bitmap
         */
        void onFrame(int frameIndex, Bitmap frame);

        /**
         * All frames are processed.
         */
        void onFinished();
    }

    /**
     * Sets the timestamp step in FrameCaptureTask as 1000000 / mFrameRate µs; start sets it to 12.
     */
    public int mFrameRate;

    public MediaCodec mEncoder;
    public Surface mInputSurface;
    public MediaMuxer mMuxer;
    public MediaCodec.BufferInfo mBufferInfo;
    /**
     * Stays -1 until the encoder reports its output format and the track is added.
     */
    public int mTrackIndex;
    public boolean mMuxerStarted;
    public boolean mEncoderStarted;
    long mBytesWritten;
    public volatile boolean finished;
    /**
     * When set, it is drawn over every frame, scaled into overlayRect.
     */
    public Bitmap overlay;
    public Rect overlayRect;
    public FrameListener mListener;
    /**
     * Presentation time given to the next written sample, in microseconds.
     */
    long frameTimeUs;

    static final String LOG_TAG = "ate";


    /**
     * Records the view's area left, top, right, bottom to an H.264 MP4 at path: the area is
     * trimmed to multiples of 16 with its short side at most 720, and FrameCaptureTask draws 72
     * frames at 12 fps into the encoder's input surface. Set overlay and overlayRect before to
     * draw an image over every frame.
     */
    public void start(View view, int left, int top, int right, int bottom, String path, FrameListener listener) throws IOException {
        // For a region 0,0,1080,1920 this gives a capture origin of (4,0), an output of 720x1280
        // and a scale of about 0.6716; see computeFixedRect.
        float[] rect = computeFixedRect(left, top, right, bottom, 720);
        int outWidth = (int) rect[4];
        int outHeight = (int) rect[5];
        MediaCodecInfo codecInfo = findAvcEncoder();
        if (codecInfo == null) {
            throw new IOException("No video/avc encoder with surface input");
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate is four bits per pixel per second, so 720x1280 gives 3686400.
        format.setInteger(MediaFormat.KEY_BIT_RATE, outWidth * outHeight * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 12);
        // Requests one key frame per second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder = MediaCodec.createByCodecName(codecInfo.getName());
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be created after configure and before start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        mEncoderStarted = true;
        mFrameRate = 12;
        // One BufferInfo is reused by every dequeue in FrameCaptureTask.
        mBufferInfo = new MediaCodec.BufferInfo();
        mTrackIndex = -1;
        // The muxer is only created here; FrameCaptureTask adds the track and starts it once the
        // encoder reports its format.
        mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mListener = listener;
        RepeatTimer timer = new RepeatTimer();
        // The task captures from the trimmed top-left corner at the computed scale, so the trimmed
        // area fills a bitmap of outWidth by outHeight.
        timer.schedule(new FrameCaptureTask(this, view, (int) rect[0], (int) rect[1], outWidth, outHeight, rect[6], timer));
    }

    public static boolean isHardwareCodec(String codecName) {
        boolean isHardware;

        // Only names starting with the prefix count as software; every other name is treated as
        // hardware.
        if (codecName.startsWith("OMX.google.")) {
            isHardware = false;
        } else {
            isHardware = true;
        }

        return isHardware;
    }

    /**
     * Trims the rect to multiples of 16 and scales it down by its shorter side.
     * Returns {left, top, right, bottom, outWidth, outHeight, scale, targetSize, 16}.
     */
    public static float[] computeFixedRect(int inLeft, int inTop, int inRight, int inBottom, int destMaxSizePx) {
        // Example: 0,0,1080,1920 gives w 1080 and h 1920, remainders 8 and 0, so the trimmed rect
        // is 4,0,1076,1920. Then inW is 1072, the short side 1072 becomes 720, the scale is
        // 720/1072 ≈ 0.6716 and outH = 1920*720/1072 = 1289, floored to 1280.
        int w = inRight - inLeft;
        int h = inBottom - inTop;

        // Built only to print the input next to the result; index 7 always shows 720.
        float[] inRect = new float[]{inLeft, inTop, inRight, inBottom, w, h, 1.0F, 720.0F, 16.0F};

        // The remainder is split so the trim stays centred; an odd remainder takes the extra pixel
        // from the right or bottom. Example: width 1085, remainder 13, left +6, right -7.
        int wRemainder = w % 16;
        int outLeft = inLeft + wRemainder / 2;
        int outRight = inRight - (wRemainder - wRemainder / 2);
        int inW = w - wRemainder;
        int hRemainder = h % 16;
        int outTop = inTop + hRemainder / 2;
        int outBottom = inBottom - (hRemainder - hRemainder / 2);
        int inH = h - hRemainder;

        boolean isWiderThanHigh = inW >= inH;
        int shortPx = isWiderThanHigh ? inH : inW;

        // A short side under 720 is kept as is, so the output is never scaled up.
        if (shortPx < 720) {
            destMaxSizePx = shortPx;
        }
        // Rounds the target down to a multiple of 16. A trimmed side of 0 (a region under 16 px)
        // makes the divisions below throw ArithmeticException.
        int remainder = destMaxSizePx % 16;
        if (remainder != 0) {
            destMaxSizePx -= remainder;
        }
        float targetPx = destMaxSizePx;
        // One factor taken from the short side scales both axes, keeping the aspect ratio apart
        // from the 16-pixel flooring.
        float wRatio = targetPx / shortPx;

        int outW;
        int outH;
        if (isWiderThanHigh) {
            // Integer arithmetic, then floored to a multiple of 16, so the long side can lose up
            // to 15 pixels against an exact scale.
            outW = inW * destMaxSizePx / inH;
            if (outW % 16 != 0) {
                outW = outW / 16 * 16;
            }
            outH = destMaxSizePx;
        } else {
            outH = inH * destMaxSizePx / inW;
            if (outH % 16 != 0) {
                outH = outH / 16 * 16;
            }
            outW = destMaxSizePx;
        }

        // Index 7 holds the adjusted target, unlike the fixed 720 in inRect.
        float[] outRect = new float[]{outLeft, outTop, outRight, outBottom, outW, outH, wRatio, targetPx, 16.0F};
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('[');

        for (int i = 0; i < 9; i++) {
            // Index 6 is the scale factor, so it is printed as a float; the others are whole
            // numbers.
            if (i != 6) {
                stringBuilder.append((int) inRect[i]);
            } else {
                stringBuilder.append(inRect[i]);
            }
            stringBuilder.append(i == 8 ? ']' : ", ");
        }

        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append('[');

        for (int i = 0; i < 9; i++) {
            if (i != 6) {
                stringBuilder2.append((int) outRect[i]);
            } else {
                stringBuilder2.append(outRect[i]);
            }
            stringBuilder2.append(i == 8 ? ']' : ", ");
        }
        new StringBuilder("fixRect: ").append(stringBuilder.toString()).append(" => ").append(stringBuilder2.toString());
        return outRect;
    }

    /**
     * Reuses bitmap when one is given, otherwise allocates w by h ARGB_8888. A w or h of 0 or less
     * falls back to the view's own size. On OutOfMemoryError during allocation it returns null.
     */
    static Bitmap drawViewToBitmap(Bitmap bitmap, View view, int x, int y, int w, int h, float ratio) {
        if (w <= 0) {
            w = view.getWidth();
        }
        if (h <= 0) {
            h = view.getHeight();
        }
        if (bitmap == null) {
            try {
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                if (Build.VERSION.SDK_INT > 17) {
                    // On API 18 and later the bitmap takes the display's density.
                    bitmap = Bitmap.createBitmap(view.getResources().getDisplayMetrics(), w, h, config);
                } else {
                    bitmap = Bitmap.createBitmap(w, h, config);
                }
            } catch (OutOfMemoryError e) {
                return bitmap;
            } catch (IllegalArgumentException e2) {
                throw new RuntimeException(e2);
            }
        }
        Canvas clipCanvas = new Canvas(bitmap);
        // Scale is applied before translate, so the offset is in view pixels: view point (x,y)
        // lands at bitmap (0,0), and x plus width/ratio lands at the right edge.
        clipCanvas.scale(ratio, ratio);
        clipCanvas.translate((float) (-x), (float) (-y));
        view.draw(clipCanvas);
        return bitmap;
    }

    /**
     * Writes the bitmap's raw pixel bytes with no header. Reading it back needs the same width,
     * height and ARGB_8888 layout, as loadBitmap assumes. Any write error is ignored.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        BufferedOutputStream bos = null;
        ByteBuffer tmp = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(tmp);
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bos.write(tmp.array());
        } catch (Exception ignore) {
        } finally {
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Returns null if the file is missing or any step throws, for example when the file holds
     * fewer bytes than width*height*4.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        Bitmap bitmap = null;
        File f = new File(path);
        if (f.exists()) {
            try {
                fis = new FileInputStream(f);
                bos = new ByteArrayOutputStream();
                // Reads the whole file in 32 KB chunks before decoding.
                byte[] buf = new byte[32768];
                while (true) {
                    int r = fis.read(buf);
                    if (r == -1) {
                        break;
                    }
                    bos.write(buf, 0, r);
                }
                byte[] tmp = bos.toByteArray();
                Bitmap decoded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                decoded.copyPixelsFromBuffer(ByteBuffer.wrap(tmp));
                bitmap = decoded;
            } catch (Exception ignore) {
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (bos != null) {
                        bos.close();
                    }
                } catch (Exception ignore) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Collects every encoder that lists video/avc with COLOR_FormatSurface, which start needs for
     * surface input. It returns the first one isHardwareCodec accepts, else the first found, else
     * null; start turns a null into an IOException.
     */
    public static MediaCodecInfo findAvcEncoder() {
        List<MediaCodecInfo> mcil = new ArrayList<>();
        int ncdc = MediaCodecList.getCodecCount();
        int imca;

        for (imca = 0; imca < ncdc; imca++) {
            MediaCodecInfo capabilities = MediaCodecList.getCodecInfoAt(imca);

            if (capabilities.isEncoder()) {
                String name = capabilities.getName();
                for (String type : capabilities.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        MediaCodecInfo.CodecCapabilities cc = capabilities.getCapabilitiesForType("video/avc");
                        // A codec without surface color format support cannot take frames drawn on
                        // an input surface.
                        if (null != cc && null != cc.colorFormats) {
                            boolean is = false;
                            for (int colorFormat : cc.colorFormats) {
                                if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface) {
                                    is = true;
                                    break;
                                }
                            }
                            if (is) {
                                new StringBuilder().append(name).append("[").append(type).append("] supports: ").append(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                                mcil.add(capabilities);
                                // Stops scanning this codec's types after adding it, so each codec
                                // appears in the list at most once.
                                break;
                            } else {
                                new StringBuilder().append(name).append("[").append(type).append("] not supports: ").append(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                            }
                        }
                    }
                }
            }
        }

        String mcis = "";
        for (MediaCodecInfo mci : mcil) {
            mcis += mci.getName() + " ";
        }

        // Prefer a hardware encoder, otherwise fall back to the first one found
        for (MediaCodecInfo mci : mcil) {
            if (isHardwareCodec(mci.getName())) {
                return mci;
            }
        }

        MediaCodecInfo mci = null;
        // Reached only when every candidate has a software name.
        if (mcil.size() > 0) {
            mci = mcil.get(0);
        }

        return mci;
    }
}
