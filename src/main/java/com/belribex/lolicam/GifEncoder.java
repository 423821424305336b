/*
 * Encodes bitmaps into an animated GIF file. start opens the file and writes the signature. The
 * first addFrame writes the screen descriptor and the optional loop block and fixes the size.
 * Every addFrame appends a graphic control block, an image descriptor, a 256-entry local palette
 * and the LZW data. finish writes the trailer and closes the file. Calls must go start, then any
 * number of addFrame, then finish. A null out marks a failed or closed encoder, and addFrame then
 * returns false. delay and quality are read for every frame, repeat only on the first.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes an animated GIF (GIF89a): each frame gets its own 256-colour palette by median cut over
 * every quality-th pixel, and its pixels are LZW-compressed. All frames take the first frame's
 * size.
 */
public class GifEncoder {
    /** Frame delay in hundredths of a second. */
    public int delay;
    /** Loop count: 0 = forever, -1 = no loop block (play once). */
    public int repeat = -1;
    /** Pixel sampling step of the palette search: 1 = best, larger = faster. */
    public int quality = 10;

    private OutputStream out;
    private int width;
    private int height;
    private boolean firstFrame;

    public boolean start(String path) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            out.write("GIF89a".getBytes("US-ASCII"));
            // The header fields wait for the first frame, because the logical screen size comes
            // from it.
            firstFrame = true;
            return true;
        } catch (IOException e) {
            // A failed open leaves out null, so later addFrame and finish calls return false.
            out = null;
            return false;
        }
    }

    public boolean addFrame(Bitmap frame) {
        if (out == null || frame == null) {
            return false;
        }
        try {
            if (firstFrame) {
                width = frame.getWidth();
                height = frame.getHeight();
                writeShort(width);
                writeShort(height);
                out.write(0x70); // no global colour table, 8 bits per channel
                // Background colour index and pixel aspect ratio, both zero.
                out.write(0);
                out.write(0);
                // Loop extension block. A repeat of 0 makes viewers loop forever. With -1 no block
                // is written and the GIF plays once.
                if (repeat >= 0) {
                    out.write(new byte[]{0x21, (byte) 0xff, 0x0b});
                    out.write("NETSCAPE2.0".getBytes("US-ASCII"));
                    out.write(new byte[]{3, 1});
                    writeShort(repeat);
                    out.write(0);
                }
                firstFrame = false;
            }
            // A later frame of another size is scaled to the first frame's size, so pixels always
            // holds width*height values.
            if (frame.getWidth() != width || frame.getHeight() != height) {
                frame = Bitmap.createScaledBitmap(frame, width, height, true);
            }
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            // A quality below 1 is treated as 1, which samples every pixel.
            int[] palette = palette(pixels, Math.max(1, quality));
            byte[] indices = indices(pixels, palette);
            // Graphic control extension: 4 data bytes, then flags 0 (no transparency, no
            // disposal), then the delay.
            out.write(new byte[]{0x21, (byte) 0xf9, 4, 0});
            writeShort(delay);
            // Transparent index 0, unused because its flag is off, then the block terminator, then
            // 0x2c, which starts the image descriptor. The frame sits at (0,0) and covers the
            // whole screen.
            out.write(new byte[]{0, 0, 0x2c});
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0x87); // local colour table of 256 entries
            // A palette of fewer than 256 colours is padded with black, so the table always has
            // the 256 entries the flag byte declares.
            for (int i = 0; i < 256; i++) {
                int c = i < palette.length ? palette[i] : 0;
                out.write(c >> 16 & 0xff);
                out.write(c >> 8 & 0xff);
                out.write(c & 0xff);
            }
            lzw(indices, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * out is cleared in every case by the finally block, so a second finish returns false.
     */
    public boolean finish() {
        if (out == null) {
            return false;
        }
        try {
            out.write(0x3b);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    /**
     * GIF stores 16-bit values little-endian: 300 is written as the bytes 44, 1.
     */
    private void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        out.write(v >> 8 & 0xff);
    }

    /** Median cut: boxes of sampled colours split along their widest channel, up to 256; the palette is the box means. */
    static int[] palette(int[] pixels, int step) {
        // Number of samples, rounded up. Ten pixels with step 4 give 3 samples, at indices 0, 4
        // and 8.
        int n = (pixels.length + step - 1) / step;
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) {
            // Alpha is dropped; only RGB takes part in the palette.
            colors[i] = pixels[i * step] & 0xffffff;
        }
        List<int[]> boxes = new ArrayList<>();
        // A box is a [start, end) range over colors. All samples start in one box.
        boxes.add(new int[]{0, n});
        long[] keys = new long[n];
        // Each round splits the box with the widest spread in any single channel. A box of one
        // colour has spread 0 and is never chosen. When no box can be split, best stays -1 and the
        // loop stops early; a one-colour image, for example, gives a single entry.
        while (boxes.size() < 256) {
            int best = -1;
            int bestRange = 0;
            int bestShift = 0;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                // shift 0, 8 and 16 read blue, green and red.
                for (int shift = 0; shift <= 16; shift += 8) {
                    int min = 255;
                    int max = 0;
                    for (int i = box[0]; i < box[1]; i++) {
                        int v = colors[i] >> shift & 0xff;
                        min = Math.min(min, v);
                        max = Math.max(max, v);
                    }
                    // The strict > keeps the earlier box and channel on ties.
                    if (max - min > bestRange) {
                        bestRange = max - min;
                        best = b;
                        bestShift = shift;
                    }
                }
            }
            if (best < 0) {
                break;
            }
            int[] box = boxes.remove(best);
            for (int i = box[0]; i < box[1]; i++) {
                // The key puts the chosen channel above the 24 RGB bits. Sorting therefore orders
                // the box by that channel and breaks ties by the whole colour.
                keys[i] = ((long) (colors[i] >> bestShift & 0xff) << 24) | colors[i];
            }
            Arrays.sort(keys, box[0], box[1]);
            for (int i = box[0]; i < box[1]; i++) {
                colors[i] = (int) (keys[i] & 0xffffff);
            }
            // The split is at the middle position, not the middle value, so both halves get nearly
            // equal sample counts. A box of two splits into one and one. Only boxes with spread
            // above zero are split, so no half is ever empty.
            int mid = (box[0] + box[1]) / 2;
            boxes.add(new int[]{box[0], mid});
            boxes.add(new int[]{mid, box[1]});
        }
        // The palette has one entry per box: at most 256, and fewer when splitting stopped early.
        int[] palette = new int[boxes.size()];
        for (int b = 0; b < palette.length; b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0;
            for (int i = box[0]; i < box[1]; i++) {
                r += colors[i] >> 16 & 0xff;
                g += colors[i] >> 8 & 0xff;
                bl += colors[i] & 0xff;
            }
            int count = Math.max(1, box[1] - box[0]);
            // Each entry is the integer mean of the box's red, green and blue. Math.max(1, …)
            // above keeps the division defined.
            palette[b] = (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (bl / count);
        }
        return palette;
    }

    /** Each pixel's nearest palette entry, cached per 15-bit colour. */
    static byte[] indices(int[] pixels, int[] palette) {
        int[] cache = new int[32768];
        Arrays.fill(cache, -1);
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // The key keeps the top 5 bits of each of red, green and blue. For 0xFF8040 it is
            // 31<<10 | 16<<5 | 8. The mask also drops alpha.
            int key = (c >> 9 & 0x7c00) | (c >> 6 & 0x3e0) | (c >> 3 & 0x1f);
            // Every pixel in a 5-bit cell gets the index found for the first pixel seen in that
            // cell.
            if (cache[key] < 0) {
                int best = 0;
                int bestDist = Integer.MAX_VALUE;
                for (int p = 0; p < palette.length; p++) {
                    int dr = (c >> 16 & 0xff) - (palette[p] >> 16 & 0xff);
                    int dg = (c >> 8 & 0xff) - (palette[p] >> 8 & 0xff);
                    int db = (c & 0xff) - (palette[p] & 0xff);
                    int dist = dr * dr + dg * dg + db * db;
                    // The strict < keeps the lowest index on equal distances.
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = p;
                    }
                }
                cache[key] = best;
            }
            // The byte cast stores indices 128 to 255 as their low 8 bits. lzw reads them back
            // with & 0xff.
            indices[i] = (byte) cache[key];
        }
        return indices;
    }

    /** LZW image data with 8-bit minimum code size, in sub-blocks of up to 255 bytes. */
    static void lzw(byte[] indices, OutputStream out) throws IOException {
        // Minimum code size 8. Literal codes are 0 to 255, 256 is clear, 257 is end, and new
        // strings start at 258.
        out.write(8);
        final int clear = 256;
        final int end = 257;
        // keys and codes form an open-addressing hash table of 8192 slots. It maps (prefix code <<
        // 8 | next index) to the code of that string, and -1 marks an empty slot. At most 4096-258
        // entries are stored, so the table never fills and probing always ends.
        int[] keys = new int[8192];
        short[] codes = new short[8192];
        Arrays.fill(keys, -1);
        BitWriter bits = new BitWriter(out);
        int codeSize = 9;
        int next = 258;
        bits.write(clear, codeSize);
        // prefix is the code of the longest string matched so far. With no pixels it is 0, and a
        // single code 0 is still written.
        int prefix = indices.length > 0 ? indices[0] & 0xff : 0;
        for (int i = 1; i < indices.length; i++) {
            int k = indices[i] & 0xff;
            int key = prefix << 8 | k;
            // Multiplicative hash that takes the top 13 bits of the 32-bit product, followed by
            // linear probing.
            int slot = (key * 0x9E3779B1 >>> 19) & 8191;
            while (keys[slot] >= 0 && keys[slot] != key) {
                slot = (slot + 1) & 8191;
            }
            // String prefix+k already has a code, so the match is extended and the next index is
            // read.
            if (keys[slot] == key) {
                prefix = codes[slot];
                continue;
            }
            // No longer match exists, so the code of the current match is emitted.
            bits.write(prefix, codeSize);
            // New codes stop at 4095, the 12-bit maximum.
            if (next < 4096) {
                keys[slot] = key;
                codes[slot] = (short) next++;
                // With codeSize 9, the width grows once next reaches 513, that is, right after
                // entry 512 is added.
                if (next > 1 << codeSize) {
                    codeSize++;
                }
            } else {
                // The table is full. Clear is sent at the current 12-bit width and the table
                // restarts with 9-bit codes. k is not added; it becomes the new prefix.
                bits.write(clear, codeSize);
                Arrays.fill(keys, -1);
                codeSize = 9;
                next = 258;
            }
            prefix = k;
        }
        // Emits the last pending match.
        bits.write(prefix, codeSize);
        // The decoder adds an entry for this last code too, and may widen its codes before the end code.
        if (next >= 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        bits.write(end, codeSize);
        // flush writes the partial last byte and the last short sub-block.
        bits.flush();
        // The zero-length sub-block ends this frame's image data.
        out.write(0);
    }

    /**
     * Packs codes least-significant-bit first into bytes. Bytes are grouped into GIF sub-blocks,
     * each a length byte followed by up to 255 bytes.
     */
    private static final class BitWriter {
        final OutputStream out;
        final byte[] block = new byte[255];
        int length;
        /**
         * acc holds count pending bits, fewer than 8 between calls. With codes of at most 12 bits
         * it never holds more than 19.
         */
        int acc;
        int count;

        BitWriter(OutputStream out) {
            this.out = out;
        }

        void write(int code, int size) throws IOException {
            // The new code goes above the pending bits. With 3 bits pending, a 9-bit code fills
            // bits 3 to 11 and one whole byte is taken out.
            acc |= code << count;
            count += size;
            while (count >= 8) {
                put(acc & 0xff);
                acc >>>= 8;
                count -= 8;
            }
        }

        void put(int b) throws IOException {
            block[length++] = (byte) b;
            // A full sub-block is written at once with length byte 255 and the buffer starts over.
            if (length == 255) {
                out.write(255);
                out.write(block, 0, 255);
                length = 0;
            }
        }

        void flush() throws IOException {
            if (count > 0) {
                put(acc & 0xff);
                acc = 0;
                count = 0;
            }
            if (length > 0) {
                out.write(length);
                out.write(block, 0, length);
                length = 0;
            }
        }
    }
}
