/*
 * Encodes a 120 x 90 frame of random opaque colours and then a blank frame into a GIF file. The
 * file is decoded with BitmapFactory under native graphics, and its pixels are compared one by one
 * with what the encoder's own palette and indices functions predict. Exact equality means
 * quantisation is the only change the encoder may make to a frame.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Random;

/** The GIF writer: a noisy frame (code widening and table resets) decodes back to its quantised pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifEncoderTest {
    /**
     * Holds the output file and is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void framesDecodeToTheirQuantisedPixels() throws Exception {
        int w = 120, h = 90;
        int[] pixels = new int[w * h];
        // The fixed seed gives the same noise on every run, so a failure can be reproduced.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Setting the alpha byte to 0xff makes every source pixel opaque, as are the expected
            // colours built below.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap noise = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        String path = new File(tmp.getRoot(), "a.gif").getPath();
        GifEncoder encoder = new GifEncoder();
        encoder.delay = 8;
        encoder.repeat = 0;
        encoder.quality = 5;
        assertTrue(encoder.start(path));
        // A null frame is refused with false, and the encoder stays usable, as the next call
        // shows.
        assertFalse(encoder.addFrame(null));
        assertTrue(encoder.addFrame(noise));
        // The second, transparent frame shows the encoder takes more than one frame; decoding
        // through BitmapFactory yields the first frame, so only that one is compared.
        assertTrue(encoder.addFrame(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
        assertTrue(encoder.finish());

        // The palette is built with the same quality, 5, that the encoder used, so it predicts the
        // colours the encoder chose.
        int[] palette = GifEncoder.palette(pixels, 5);
        byte[] indices = GifEncoder.indices(pixels, palette);
        int[] expected = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xff reads each index byte as 0..255; without it a byte of −1 would
            // become index −1 instead of 255.
            expected[i] = 0xff000000 | palette[indices[i] & 0xff];
        }
        byte[] gif = java.nio.file.Files.readAllBytes(new File(path).toPath());
        Bitmap decoded = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        assertEquals(w, decoded.getWidth());
        int[] actual = new int[w * h];
        decoded.getPixels(actual, 0, w, 0, 0, w, h);
        assertArrayEquals(expected, actual);
    }
}
