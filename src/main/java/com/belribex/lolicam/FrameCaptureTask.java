/*
 * Records frames from the owner's view region into the owner's encoder and muxer, one step per
 * timer tick on the main looper. Each of the first 72 runs first moves any encoded output that is
 * already ready into the muxer, then draws the view region into a reused bitmap. It paints that
 * bitmap, and the optional overlay on top, onto the encoder's input surface and reports the frame
 * to the listener. The next run stops the timer, signals end of stream and drains until the
 * encoder flags it. It then releases the encoder, surface and muxer and resets the owner's fields.
 * The owner's start must have created the encoder, input surface, muxer and buffer info before the
 * first tick.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.View;

import java.nio.ByteBuffer;

public final class FrameCaptureTask implements Runnable {

    /**
     * Shared recording state: this task reads and advances the owner's codec fields, timestamps
     * and byte count, and at the end releases and clears them.
     */
    final ViewVideoRecorder owner;
    final View view;
    final int x;
    final int y;
    final int w;
    final int h;
    final float ratio;
    /**
     * Fixed at 72 by the constructor. At the 12 fps the owner sets, that is 6 seconds of video.
     */
    final int frameCount;
    final ViewVideoRecorder.RepeatTimer timer;

    /**
     * Frames drawn so far. The run that finds it equal to frameCount, the 73rd, takes the
     * finishing branch.
     */
    private int counter;
    /**
     * Starts null, so the first capture allocates it; later ticks draw into the same bitmap.
     */
    private Bitmap frame;

    public FrameCaptureTask(ViewVideoRecorder owner, View view, int x, int y, int w, int h, float ratio, ViewVideoRecorder.RepeatTimer timer) {
        this.owner = owner;
        this.frameCount = (int) (72);
        this.view = view;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.ratio = ratio;
        this.timer = timer;
    }


    @Override
    public void run() {

        // Running
        if (counter < frameCount) {
            // Zero-based index of this frame, taken before the increment and passed to onFrame.
            int i = counter++;

            // Encoder
            drain:
            while (true) {
                ByteBuffer[] encoderOutputBuffers = owner.mEncoder.getOutputBuffers();
                while (true) {
                    // Waits at most 10000 µs (10 ms) for output before reporting
                    // INFO_TRY_AGAIN_LATER.
                    int encoderStatus = owner.mEncoder.dequeueOutputBuffer(owner.mBufferInfo, 10000);
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // Nothing more is ready, so draining stops and this tick goes on to
                        // capture. Output still pending is picked up on a later tick or by the
                        // final drain.
                        break drain;
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // Leaves only the inner loop, so the outer loop fetches the new output
                        // buffer array.
                        break;
                    } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The muxer takes tracks only before start, so a second format change
                        // cannot be handled.
                        if (owner.mMuxerStarted) {
                            throw new RuntimeException("format changed twice");
                        }
                        MediaFormat format = owner.mEncoder.getOutputFormat();
                        new StringBuilder("encoder output format changed: ").append(format);
                        // The track is added and the muxer started as soon as the real output
                        // format is known; no sample can be written before this.
                        owner.mTrackIndex = owner.mMuxer.addTrack(format);
                        owner.mMuxer.start();
                        owner.mMuxerStarted = true;
                    } else if (encoderStatus >= 0) {
                        ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                        if (encodedData == null) {
                            throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                        }
                        // Codec config data is already in the format given to addTrack. Zeroing
                        // the size skips writing it as a sample while still releasing the buffer.
                        if ((owner.mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            owner.mBufferInfo.size = 0;
                        }
                        if (owner.mBufferInfo.size != 0) {
                            if (!owner.mMuxerStarted) {
                                throw new RuntimeException("muxer hasn't started");
                            }
                            encodedData.position(owner.mBufferInfo.offset);
                            encodedData.limit(owner.mBufferInfo.offset + owner.mBufferInfo.size);
                            // Timestamps come from a running count, not from the codec. With
                            // mFrameRate 12, each sample adds 1000000 / 12 = 83333 µs (integer
                            // division), so the third sample gets 166666.
                            owner.mBufferInfo.presentationTimeUs = owner.frameTimeUs;
                            owner.frameTimeUs += 1000000 / owner.mFrameRate;
                            owner.mMuxer.writeSampleData(owner.mTrackIndex, encodedData, owner.mBufferInfo);
                            owner.mBytesWritten += owner.mBufferInfo.size;
                        }
                        // Every dequeued buffer is given back, even one that was not written;
                        // otherwise the encoder runs out of output buffers.
                        owner.mEncoder.releaseOutputBuffer(encoderStatus, false);
                        if ((owner.mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            break drain;
                        }
                    }
                }
            }

            // Capture
            frame = ViewVideoRecorder.drawViewToBitmap(frame, view, x, y, w, h, ratio);

            // Draw
            Surface surface = owner.mInputSurface;
            // Passing null locks the whole surface for drawing.
            Canvas canvas = surface.lockCanvas(null);
            try {
                Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
                // A null source rect takes the whole bitmap; it is stretched with filtering to
                // fill the surface.
                canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
                if (null != owner.overlay) {
                    // Drawn after the frame so it appears on top, at overlayRect in surface
                    // pixels.
                    canvas.drawBitmap(owner.overlay, null, owner.overlayRect, paint);
                }
            } finally {
                // Posting unlocks the surface even if drawing throws, and hands the frame to the
                // encoder as its next input.
                surface.unlockCanvasAndPost(canvas);
            }

            if (null != owner.mListener) {
                owner.mListener.onFrame(i, frame);
            }

            // Returns so the finishing branch runs only on the tick after the last frame.
            return;
        }

        // Finishing: stop and quit the timer
        timer.handler.removeCallbacks(timer.tickRunnable);
        timer.running = false;
        timer.handler.removeCallbacksAndMessages(null);
        timer.quit = true;

        try {
            // Encoder: send EOS
            owner.mEncoder.signalEndOfInputStream();

            // Encoder: drain
            drain:
            while (true) {
                ByteBuffer[] encoderOutputBuffers = owner.mEncoder.getOutputBuffers();
                while (true) {
                    int encoderStatus = owner.mEncoder.dequeueOutputBuffer(owner.mBufferInfo, 10000);
                    if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // Unlike the per-frame drain, this keeps polling until the end-of-stream
                        // buffer arrives, so every queued frame reaches the file.
                        continue;
                    } else {
                        if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            break;
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            if (owner.mMuxerStarted) {
                                throw new RuntimeException("format changed twice");
                            }
                            MediaFormat format = owner.mEncoder.getOutputFormat();
                            new StringBuilder("encoder output format changed: ").append(format);
                            owner.mTrackIndex = owner.mMuxer.addTrack(format);
                            owner.mMuxer.start();
                            owner.mMuxerStarted = true;
                        } else if (encoderStatus >= 0) {
                            ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                            if (encodedData == null) {
                                throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                            }
                            if ((owner.mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                owner.mBufferInfo.size = 0;
                            }

                            if (owner.mBufferInfo.size != 0) {
                                if (!owner.mMuxerStarted) {
                                    throw new RuntimeException("muxer hasn't started");
                                }

                                // adjust the ByteBuffer values to match BufferInfo
                                encodedData.position(owner.mBufferInfo.offset);
                                encodedData.limit(owner.mBufferInfo.offset + owner.mBufferInfo.size);
                                // Same timestamp rule as the per-frame drain, so the final samples
                                // continue the 83333 µs spacing.
                                owner.mBufferInfo.presentationTimeUs = owner.frameTimeUs;
                                owner.frameTimeUs += 1000000 / owner.mFrameRate;
                                owner.mMuxer.writeSampleData(owner.mTrackIndex, encodedData, owner.mBufferInfo);

                                owner.mBytesWritten += owner.mBufferInfo.size;
                            }
                            owner.mEncoder.releaseOutputBuffer(encoderStatus, false);

                            // The end-of-stream flag is the only exit from the final drain.
                            if ((owner.mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                // reached the end of the stream
                                break drain;
                            }
                        }
                    }
                }
            }
        } finally {
            new StringBuilder("release, gen: ").append(owner.frameTimeUs / 1000L).append("ms, ").append(owner.mBytesWritten).append("bytes");

            // Release media codec
            if (owner.mEncoder != null) {
                // The encoder is stopped only if start got as far as starting it; it is released
                // either way.
                if (owner.mEncoderStarted) owner.mEncoder.stop();
                owner.mEncoder.release();
                owner.mEncoder = null;
            }

            if (owner.mInputSurface != null) {
                owner.mInputSurface.release();
                owner.mInputSurface = null;
            }

            if (owner.mMuxer != null) {
                // A muxer that never received a format was never started, so it is only released.
                if (owner.mMuxerStarted) owner.mMuxer.stop();
                owner.mMuxer.release();
                owner.mMuxer = null;
            }

            // These resets return the owner to its pre-start state so start can be called again;
            // mTrackIndex goes back to the -1 that start also uses.
            owner.mBufferInfo = null;
            owner.mTrackIndex = -1;
            owner.mMuxerStarted = false;
            owner.mEncoderStarted = false;
            owner.finished = false;
            owner.frameTimeUs = 0;
            owner.mBytesWritten = 0;
            owner.overlay = null;
            owner.overlayRect = null;

            if (null != owner.mListener) {
                // Called from finally, so the listener hears onFinished even when draining throws;
                // the exception still propagates afterwards.
                owner.mListener.onFinished();
            }
        }
    }
}
