/*
 * Runs the camera screen, the photo editor and its result preview under Robolectric, with shadowed
 * cameras, media player and toasts. The local await polls a condition up to 300 times, idling the
 * main looper and sleeping 10 ms between checks. It then idles once more and asserts the
 * condition, so both background threads and main-thread callbacks get time to finish. The tests
 * cover lens and flash switching and capture, opening each editor panel and saving through
 * HdService, a second save after leaving the result page, sharing, and building a GIF and playing
 * a video in the preview, including a build that finds no frames.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.belribex.camera.CameraPreview;
import com.belribex.hd.HdService;
import com.belribex.macaronpink.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Camera, editor and result preview. */
@RunWith(RobolectricTestRunner.class)
public class ScreensEditorTest {

    /**
     * Gives up after about three seconds of sleeping. The final idle and assert then turn a
     * timeout into a test failure instead of letting the test go on.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    @Test
    public void cameraOpensSwitchesLensAndFlashAndTheShutterHandsThePhotoToTheEditor() throws Exception {
        // The facing constant doubles as the camera id, so the back lens is id 0 and the front
        // lens id 1, matching the ids checked below.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.navigationTagKey, MainActivity.cameraKey);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final CameraPreview preview = (CameraPreview) main.findViewById(R.id.bl);
        final ImageButton flash = (ImageButton) main.findViewById(R.id.b7);
        // The front lens opens first; once it is ready the flash shows "off" (level 2 at full size).
        await(() -> preview.cameraId == 1 && flash.getDrawable().getLevel() == 2);

        // be switches from the front lens (id 1) to the back lens (id 0).
        main.findViewById(R.id.be).performClick();
        await(() -> preview.cameraId == 0);
        // On the back lens, one flash click moves the drawable from level 2 to level 0.
        flash.performClick();
        assertEquals(0, flash.getDrawable().getLevel());

        // b5 is the shutter; it only stores captureCallback, and the picture is taken from the
        // next frame drawn.
        main.findViewById(R.id.b5).performClick();
        assertNotNull(preview.captureCallback);
        // The frame the GL thread would draw next.
        preview.onSurfaceCreated(null, null);
        // The renderer methods are called directly on the test thread with a null GL argument,
        // using a 72 x 128 surface. The capture then completes synchronously inside onDrawFrame.
        preview.onSurfaceChanged(null, 72, 128);
        preview.onDrawFrame(null);
        // The capture opens the editor with the path of the saved photo, which is non-empty and
        // stored in a folder named capture.
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(CutpasteActivity.class.getName(), editor.getComponent().getClassName());
        File photo = new File(editor.getStringExtra(CutpasteActivity.photoPathKey));
        assertTrue(photo.length() > 0);
        assertEquals("capture", photo.getParentFile().getName());
    }

    /**
     * Writes a blank 60 x 80 PNG into the cache directory, overwriting any earlier file of the
     * same name, and returns its path.
     */
    static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The editor on a fresh 60 x 80 photo, once the photo is decoded. */
    static CutpasteActivity openEditor() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class)
                .putExtra(CutpasteActivity.photoPathKey, photo("edit.png"));
        final CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        await(() -> editor.editorView.decodedBitmap != null);
        return editor;
    }

    @Test
    public void editorOpensAPhotoItsPanelsSavesThroughHdServiceAndBackAsksToLeave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CutpasteActivity.class).putExtra(CutpasteActivity.photoPathKey, photo("edit.png"));
        final CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        await(() -> editor.editorView.decodedBitmap != null);

        // Each pair is a button id and the panel class it must show. Every click must show its
        // panel even though the previous panel is still open.
        Object[][] panels = {{R.id.ks, CutphotoPanelFragment.class}, {R.id.kp, AdjustmentFragment.class},
                {R.id.kv, FilterFragment.class}, {R.id.l4, TemplateSelectFragment.class},
                {R.id.l1, StickerPickerFragment.class}, {R.id.l7, OnlineTextFragment.class}, {R.id.ky, BrushPanel.class}};
        for (Object[] panel : panels) {
            editor.findViewById((Integer) panel[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = editor.findFragment(((Class<?>) panel[1]).getName());
            // The class's simple name is the assertion message, so a failure names the panel that
            // did not open.
            assertTrue(((Class<?>) panel[1]).getSimpleName(), shown != null && editor.isFragmentVisible(shown));
        }
        editor.onBackPressed(); // closes the brush panel

        editor.findViewById(R.id.eb).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent save = shadowOf(app).getNextStartedService();
        while (save.getAction() == null) { // the binding that watches the service
            save = shadowOf(app).getNextStartedService();
        }
        assertEquals(HdService.class.getName(), save.getComponent().getClassName());
        // Robolectric does not run started services on its own, so the service is created and
        // given the save intent by hand (flags 0, start id 1).
        Robolectric.buildService(HdService.class, save).create().startCommand(0, 1);
        // The preview panel and its filePath exist only once the service's result has reached the
        // editor.
        await(() -> editor.previewPanel != null && editor.previewPanel.filePath != null);
        assertTrue(new File(editor.previewPanel.filePath).length() > 0);
        assertTrue(editor.isFragmentVisible(editor.previewPanel));

        // Back is pressed up to four times, stopping as soon as the exit popup appears, because
        // each press may close only one layer of the screen.
        for (int i = 0; i < 4 && editor.findFragment(ExitPopupFragment.class.getName()) == null; i++) {
            editor.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(editor.findFragment(ExitPopupFragment.class.getName()));
    }

    @Test
    public void aSecondSaveAfterTheResultPageExitShowsItsOwnPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final CutpasteActivity editor = openEditor();
        String last = null;
        for (int save = 0; save < 2; save++) {
            // The copy is final so the lambda can use it. Waiting for a path different from the
            // previous save's rules out passing on the old result.
            final String before = last;
            editor.findViewById(R.id.eb).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Intent job = shadowOf(app).getNextStartedService();
            while (job.getAction() == null) { // the binding that watches the service
                job = shadowOf(app).getNextStartedService();
            }
            Robolectric.buildService(HdService.class, job).create().startCommand(0, 1);
            await(() -> editor.previewPanel != null && editor.previewPanel.filePath != null && !editor.previewPanel.filePath.equals(before));
            last = editor.previewPanel.filePath;
            assertTrue(editor.isFragmentVisible(editor.previewPanel));
            // The image controller's text must contain the new path, showing the preview loaded
            // the new picture and not the previous one.
            assertTrue(String.valueOf(editor.previewPanel.imageView.getController()).contains(last));
            assertTrue(editor.saveButton.isEnabled());
            // jn on the result page returns to the editor for the next round.
            editor.previewPanel.getView().findViewById(R.id.jn).performClick();
        }
    }

    @Test
    public void previewShowsTheResultSharesItWritesTheGifAndPlaysTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CutpasteActivity.class).putExtra(CutpasteActivity.photoPathKey, photo("edit.png"));
        CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        // Loading a saved path directly opens the result page with no save job.
        editor.loadPreviewImage(photo("saved.png"));
        shadowOf(Looper.getMainLooper()).idle();
        final GifPreviewFragment preview = editor.previewPanel;
        assertTrue(editor.isFragmentVisible(preview));
        assertNotNull(preview.imageView.getController());
        // A still picture leaves the video button hidden.
        assertEquals(View.INVISIBLE, preview.videoButton.getVisibility());

        GridView targets = (GridView) preview.getView().findViewById(R.id.jo);
        // getView builds the first share target's item, and the click must show a toast made of
        // that target's label followed by string g1.
        targets.getAdapter().getView(0, null, targets).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ" + app.getString(R.string.g1), ShadowToast.getTextOfLatestToast());

        // An animated result: the recorder's frames and its video.
        File frames = new File(StoragePathUtil.getCacheDir(editor), "gifImg");
        frames.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Three 8 x 8 frames are written with the recorder's own saveBitmap, named 000_8_8.raw
            // to 002_8_8.raw, into the folder the GIF build reads.
            ViewVideoRecorder.saveBitmap(new File(frames, "00" + i + "_8_8.raw").getPath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        File video = new File(app.getCacheDir(), "gifImg.mp4");
        video.createNewFile();
        // The shadow media player can only open a source that has been registered; MediaInfo gives
        // it a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        editor.onBackPressed(); // back hides the first result
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!editor.isFragmentVisible(preview));
        editor.loadPreviewImage(video.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFragmentVisible(preview));

        preview.videoButton.performClick();
        // The GIF is built asynchronously, and gifReady turns true when it is done.
        await(() -> preview.gifReady);
        // Exactly one non-empty .gif must appear in the root path.
        File[] gifs = new File(StoragePathUtil.getRootPath(editor)).listFiles((dir, name) -> name.endsWith(".gif"));
        assertEquals(1, gifs.length);
        assertTrue(gifs[0].length() > 0);

        preview.playButton.performClick();
        // Under Robolectric no surface becomes available on its own, so the listener is called by
        // hand; playback starts only after that, and the play button hides.
        preview.videoFrame.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 8, 8);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preview.videoPlayer.isPlaying());
        assertEquals(View.INVISIBLE, preview.playButton.getVisibility());
    }

    @Test
    public void aGifBuildThatFindsNoFramesClosesItsDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, CutpasteActivity.class).putExtra(CutpasteActivity.photoPathKey, photo("edit.png"));
        CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        // With no frames to read, the build must end by itself.
        new File(StoragePathUtil.getCacheDir(editor), "gifImg").mkdirs(); // the recorder's folder, with no frames in it
        File video = new File(app.getCacheDir(), "gifImg.mp4");
        video.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        editor.loadPreviewImage(video.getPath());
        shadowOf(Looper.getMainLooper()).idle();

        final GifPreviewFragment preview = editor.previewPanel;
        preview.videoButton.performClick();
        // The progress dialog is up right after the click and must close once the build finds
        // nothing, leaving gifReady false.
        assertTrue(preview.progressDialog.isShowing());
        await(() -> !preview.progressDialog.isShowing());
        assertFalse(preview.gifReady);
    }
}
