package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.ImageReader;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewVideoRecorderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsFramesOfTheViewIntoAnMp4() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 720, 1280)).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        View view = new View(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.MAGENTA);
        view.layout(0, 0, 330, 490);
        final List<Bitmap> frames = new ArrayList<>();
        ViewVideoRecorder recorder = new ViewVideoRecorder();
        File mp4 = new File(tmp.getRoot(), "out.mp4");

        recorder.start(view, 0, 0, 330, 490, mp4.getPath(), new ViewVideoRecorder.FrameListener() {
            @Override
            public void onFrame(int frameIndex, Bitmap frame) {
                assertEquals(frames.size(), frameIndex);
                frames.add(frame.copy(Bitmap.Config.ARGB_8888, false));
            }

            @Override
            public void onFinished() {
            }
        });
        // The host's codec gives no input surface (createInputSurface is native here): a
        // surface from an ImageReader takes the frames instead.
        recorder.mInputSurface = ImageReader.newInstance(320, 480, PixelFormat.RGBA_8888, 2).getSurface();
        // 72 ticks at 83 ms. The closing tick is not run: the host's codec never encodes surface
        // input nor signals end of stream, so the final drain would wait for ever.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(83 * 71));

        assertEquals(72, frames.size());
        // 330x490 is trimmed to multiples of 16 around its centre: 320x480.
        assertEquals(320, frames.get(0).getWidth());
        assertEquals(480, frames.get(0).getHeight());
        assertEquals(Color.MAGENTA, frames.get(71).getPixel(160, 240));
        assertTrue(recorder.mMuxerStarted);
        assertTrue(mp4.exists());
    }
}
