/*
 * Runs HdService's full-size save as the editor starts it and checks the image it writes. save
 * turns the request into a service intent with HdService.startHd, calls onHandleIntent directly on
 * the test thread, and then idles the main looper so the reply Message reaches a Messenger-backed
 * handler. The reply carries what 0 and the output path. One test traces the scaling of photo and
 * layers pixel by pixel. The other passes a filter and adjustments through the GL chain, which
 * Robolectric's GL runs without drawing, so only the output size and a non-empty file are checked.
 */
package com.belribex.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.belribex.entity.AdjustmentData;
import com.belribex.entity.FilterData;
import com.belribex.entity.HdCanvas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HdServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects replies from the service; each test gets a new instance, so the list starts empty.
     */
    private final List<Message> replies = new ArrayList<>();

    /**
     * Writes a single-colour PNG of the given size into the temporary folder and returns its path,
     * for use as a photo or layer.
     */
    private String png(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Starts the save as the editor does and runs the intent the service receives. */
    private String save(HdCanvas canvas, FilterData filter, AdjustmentData adjustment) {
        Application app = RuntimeEnvironment.getApplication();
        // The handler runs on the main looper, so nothing arrives until that looper is idled
        // below.
        Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied with Message.obtain because the looper recycles the original message once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        });
        HdService.startHd(app, messenger, canvas, filter, adjustment, "save");
        Intent intent = shadowOf(app).getNextStartedService();
        // onHandleIntent is called directly, so the whole save finishes before the next line runs.
        Robolectric.buildService(HdService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        // Exactly one reply with what 0 is expected; its data holds the written file's path.
        assertEquals(0, replies.get(0).what);
        return replies.get(0).getData().getString("path");
    }

    @Test
    public void savesScaledPhotoWithLayers() throws Exception {
        HdCanvas canvas = new HdCanvas(100, 50, png("photo.png", 400, 200, Color.RED),
                new File(tmp.getRoot(), "out/hd.png").getAbsolutePath());
        canvas.setMaxDimension(200);
        Matrix m = new Matrix();
        m.setTranslate(10, 10);
        // The 20x20 layer sits at (10,10) in canvas units; at scale 2 it covers output pixels 20
        // to 60, so (40,40) is blue while (5,5) and (70,70) stay red.
        canvas.addLayer(png("layer.png", 20, 20, Color.BLUE), m);

        String path = save(canvas, null, new AdjustmentData());

        assertEquals(canvas.getOutputPath(), path);
        Bitmap out = decode(path);
        // scale = 200 / longer side 100 = 2
        assertEquals(200, out.getWidth());
        assertEquals(100, out.getHeight());
        assertEquals(Color.RED, out.getPixel(5, 5));
        assertEquals(Color.BLUE, out.getPixel(40, 40));
        assertEquals(Color.RED, out.getPixel(70, 70));
    }

    @Test
    public void saveWithFilterRunsGlChain() throws Exception {
        HdCanvas canvas = new HdCanvas(60, 80, png("photo.png", 60, 80, Color.GREEN),
                new File(tmp.getRoot(), "hd.jpg").getAbsolutePath());
        FilterData filter = new FilterData();
        ByteArrayOutputStream lut = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, lut);
        filter.setLutImage(lut.toByteArray());
        filter.setIntensity(0.8f);
        AdjustmentData adjustment = new AdjustmentData();
        adjustment.setBlingIntensity(50);
        adjustment.setContrastIntensity(20);

        String path = save(canvas, filter, adjustment);

        // Robolectric's GL is a no-op: the chain runs through, but computes no pixels.
        Bitmap out = decode(path);
        // With no maximum set, the 60x80 canvas grows so its longer side is 2048: a factor of
        // 25.6, which also makes the width 60 * 25.6 = 1536.
        assertEquals(1536, out.getWidth());
        assertEquals(2048, out.getHeight());
        assertTrue(new File(path).length() > 0);
    }
}
