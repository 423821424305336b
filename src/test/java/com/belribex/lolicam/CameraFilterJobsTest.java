/*
 * Robolectric tests for the camera screen's flash, filter strip and intensity bar, and for the
 * editor's filter panel. openCamera registers shadow cameras and opens MainActivity on its camera
 * page. filterStrip waits for the thumbnails, and drag moves a SeekBar as a finger would. Work on
 * background threads is waited for with Waits.await, which polls a condition. The last test swaps
 * the default uncaught-exception handler and compares thread snapshots, to show that closing the
 * editor stops its filter loaders cleanly.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.belribex.camera.CameraPreview;
import com.belribex.macaronpink.R;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

/** The camera's flash, filter thumbnails and filter intensity, and the editor's filter bar, its value tip and its loader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFilterJobsTest {

    /** The camera screen as the home screen's camera button opens it, once the front lens (with a flash) is ready. */
    static MainActivity openCamera() throws Exception {
        // Both lenses are registered with ShadowCamera before the activity starts, so Camera.open
        // works for either facing.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
            Camera lens = Camera.open(facing);
            // No setParameters call follows. The value sticks because this shadow camera hands out
            // its own Parameters object, and eachFlashTapReachesTheOpenCamera undoes that sharing.
            lens.getParameters().set("flash-mode-values", "off,on,auto,torch");
            lens.release();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.navigationTagKey, MainActivity.cameraKey);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final ImageButton flash = (ImageButton) main.findViewById(R.id.b7);
        // Waits until the app shows the b7 flash button, which happens once a camera with these
        // flash modes is open.
        await(() -> flash.getVisibility() == View.VISIBLE);
        return main;
    }

    /** The strip's rows once each shows its thumbnail. */
    static RecyclerView filterStrip(final View screen) throws Exception {
        final RecyclerView strip = (RecyclerView) screen.findViewById(R.id.i5);
        // Five rows must be bound, and rows 1 to 4 must each have an image in their drawee. Row 0
        // is not checked.
        await(() -> strip.getChildCount() == 5 && IntStream.range(1, 5).allMatch(
                row -> ((SimpleDraweeView) strip.getChildAt(row).findViewById(R.id.ec)).getHierarchy().hasImage()));
        return strip;
    }

    /** The bar moved by the user's finger. */
    static void drag(SeekBar bar, int progress) {
        // setProgressInternal is a hidden ProgressBar method called by reflection, with fromUser
        // true and animate false. The bar's change listener then sees fromUser true, as for a
        // finger; plain setProgress would report false.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal", ClassParameter.from(int.class, progress),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
    }

    @Test
    public void eachFlashTapReachesTheOpenCamera() throws Exception {
        MainActivity main = openCamera();
        // Tapping b7, then flash_layout, then b7 again must set the flash to torch, on and off in
        // that order.
        View[] taps = {main.findViewById(R.id.b7), main.getWindow().getDecorView().findViewWithTag("flash_layout"), main.findViewById(R.id.b7)};
        String[] modes = {"torch", "on", "off"};
        for (int i = 0; i < taps.length; i++) {
            // the device holds its own copy of the parameters, as a real camera does
            Camera camera = CameraController.camera;
            // The parameters are copied into a new object (flatten/unflatten) and set. The
            // assertion then reads only what the app passed to setParameters, not changes made to
            // a shared object.
            Camera.Parameters own = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
            own.unflatten(camera.getParameters().flatten());
            camera.setParameters(own);
            taps[i].performClick();
            assertEquals(modes[i], camera.getParameters().getFlashMode());
        }
    }

    @Test
    public void everyFilterRowShowsItsThumbnailFromTheFilterPipeline() throws Exception {
        MainActivity main = openCamera();
        main.findViewById(R.id.b6).performClick();
        RecyclerView strip = filterStrip(main.getWindow().getDecorView());
        // Rows 1 to 4 are the ones filterStrip has already seen with images.
        for (int row = 1; row < 5; row++) {
            SimpleDraweeView thumb = (SimpleDraweeView) strip.getChildAt(row).findViewById(R.id.ec);
            Bitmap drawn = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
            // Draws the drawee's top-level drawable, not the whole view, and samples its centre
            // pixel.
            thumb.getTopLevelDrawable().draw(new Canvas(drawn));
            // the pipeline's picture (no pixels computed on this host), not the bare placeholder h0
            assertNotEquals(0xFFDB7874, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
        }
    }

    /** Two filters, each chosen and tapped again for its bar, the bar moved to 20 and 100. */
    static void slideTwoFilters(RecyclerView strip, Callable<Float> lutIntensity) throws Exception {
        // The bar is looked up in the strip's parent, so the same helper serves the camera layout
        // and the editor's filter panel, as long as jk sits beside the strip.
        SeekBar bar = (SeekBar) ((View) strip.getParent()).findViewById(R.id.jk);
        // Row 2 and then row 1 are used, so the second filter differs from the first. The first
        // click selects a row and the second click on the same row shows its bar.
        for (int row : new int[]{2, 1}) {
            strip.getChildAt(row).performClick();
            strip.getChildAt(row).performClick();
            assertEquals(View.VISIBLE, bar.getVisibility());
            for (int progress : new int[]{20, 100}) {
                drag(bar, progress);
                // The intensity must match progress / 100 exactly: 20 gives 0.2f and 100 gives
                // 1.0f.
                await(() -> lutIntensity.call() == progress / 100f);
            }
        }
    }

    @Test
    public void intensityBarSetsTheLutIntensityInCameraAndEditor() throws Exception {
        MainActivity main = openCamera();
        CameraPreview preview = (CameraPreview) main.findViewById(R.id.bl);
        // The GL callback is called by hand with null arguments, so the test relies on it
        // tolerating them.
        preview.onSurfaceCreated(null, null);
        main.findViewById(R.id.b6).performClick();
        RecyclerView strip = filterStrip(main.getWindow().getDecorView());
        // the strip picks its first filter itself once both its lists are in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> strip.getChildAt(1).findViewById(R.id.el).getVisibility() == View.VISIBLE);
        // On the camera screen, the value checked is the preview filter's LUT intensity.
        slideTwoFilters(strip, () -> preview.filter.lutFilter.intensity);

        CutpasteActivity editor = ScreensEditorTest.openEditor();
        editor.findViewById(R.id.kv).performClick();
        // In the editor, the value checked is the intensity on the preview renderer's LUT program.
        slideTwoFilters(filterStrip(editor.filterPanel.getView()), () -> editor.editorView.previewRenderer.renderer.lutProgram.intensity);
    }

    @Test
    public void aSecondDragWhileTheValueTipFadesKeepsTheTip() throws Exception {
        CutpasteActivity editor = ScreensEditorTest.openEditor();
        editor.findViewById(R.id.kv).performClick();
        RecyclerView strip = filterStrip(editor.filterPanel.getView());
        strip.getChildAt(1).performClick();
        strip.getChildAt(1).performClick();
        // Lets the bar and its value tip finish showing before any touch is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // a finger lifts from the bar and is back at once, while the tip waits to fade out
        int[] at = new int[2];
        // Only the bar's window y is used. The x of 100 and y + 20 are fixed, and the test relies
        // on them landing on the bar.
        editor.filterPanel.seekBar.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Down, up and down share one time t. The second down arrives before the fade that the up
        // scheduled has run, and the tip's textView must still exist.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN}) {
            editor.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, at[1] + 20, 0));
        }
        assertNotNull(editor.filterPanel.seekTip.textView);
    }

    /** Whether a thread not in before runs FilterFragment code. */
    static boolean filterThreadRuns(Set<Thread> before) {
        // A thread counts if it was not in the earlier snapshot and any stack frame's class name
        // starts with FilterFragment's name. That prefix also matches its nested and anonymous
        // classes.
        return Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> !before.contains(thread.getKey())
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(FilterFragment.class.getName())));
    }

    @Test
    public void leavingTheEditorWhileItsFiltersLoadLeavesNoLoaderCrashedOrWaiting() throws Exception {
        // Handlers run on the crashing thread, so the list must allow concurrent adds.
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is kept and put back in finally, so no other test inherits this
        // one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutpasteActivity.class)
                    .putExtra(CutpasteActivity.photoPathKey, ScreensEditorTest.photo("edit.png"));
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            // the editor builds its filter panel as it opens, and is left at once
            Robolectric.buildActivity(CutpasteActivity.class, intent).setup().pause().stop().destroy();
            // Polls at most 50 times. Each pass moves the main looper clock 100 ms and sleeps 20
            // ms of real time, giving loader threads about a second to end.
            for (int i = 0; i < 50 && filterThreadRuns(before); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertFalse(filterThreadRuns(before));
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
