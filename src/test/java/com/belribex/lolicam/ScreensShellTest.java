/*
 * Drives the app's splash, home, album, camera and editor activities under Robolectric against a
 * local BackendServer that serves files from a temporary data folder. serve builds the class-wide
 * server once. Before every test, pointAtServer points ApiConfig at that server and registers a
 * back and a front camera. The exit-ad test builds its own server with a different ad slot. Tests
 * wait for network results with await, move the main looper on to fire timers, and read the next
 * screen through started. Helpers such as albumPhoto, pickPhoto, closePromo and tapBanner chain
 * into multi-screen flows, so they must be called in the order the screens appear.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belribex.camera.CameraPreview;
import com.belribex.lolicam.widget.AutoScrollViewPager;
import com.belribex.macaronpink.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.stubserver.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.Set;

/** Splash, home and album against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensShellTest {
    /**
     * Built once in startServer and stopped in stopServer; pointAtServer reads its baseUrl before
     * each test.
     */
    private static BackendServer server;

    /** The stock answers and files, a home answer with no gallery ad list, and one own ad in the given slot. */
    private static BackendServer serve(String slot, String linkType, String linkId) throws Exception {
        // Every call gets a new temporary folder, so two servers built by serve never share an
        // ads.json.
        Path data = Files.createTempDirectory("backend");
        Files.copy(Paths.get("stubs/server/data/config.json"), data.resolve("config.json"));
        // The replace only matches the exact text of a comma, a newline, two spaces and the empty
        // galleryAd entry; if the stock home.json lays that entry out differently, the file is
        // copied unchanged.
        Files.write(data.resolve("home.json"), new String(Files.readAllBytes(Paths.get("stubs/server/data/home.json")),
                StandardCharsets.UTF_8).replace(",\n  \"galleryAd\": []", "").getBytes(StandardCharsets.UTF_8));
        // A link rather than a copy, made absolute so that it resolves from inside the temporary
        // folder.
        Files.createSymbolicLink(data.resolve("files"), Paths.get("stubs/server/data/files").toAbsolutePath());
        // ads.json holds one key, the slot, whose list has a single ad with id 41 and the served
        // ad image. linkType and linkId are pasted in without escaping, so they must not contain
        // quotes.
        Files.write(data.resolve("ads.json"), ("{\"" + slot + "\": [{\"id\": \"41\", \"image\": \"files/ad.png\","
                + " \"linkType\": \"" + linkType + "\", \"linkId\": \"" + linkId + "\", \"name\": \"own\", \"md5\": \"\", \"isStatAd\": \"1\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        BackendServer backend = new BackendServer(data.toFile());
        // start is given 0 rather than a fixed port, so callers always take the address from
        // baseUrl.
        backend.start(0);
        return backend;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // The class-wide server's only own ad sits in the getLaunch.php slot, with link type 1 and
        // the image path as its link.
        server = serve("getLaunch.php", "1", "files/ad.png");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Both endpoints are static and outlive a test, so they are reset every time; the exit-ad
        // test then overrides baseUrl itself.
        ApiConfig.baseUrl = server.baseUrl();
        ApiConfig.statsUrl = server.baseUrl();
        // the device's two lenses, for the camera behind the album
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            // Each info is registered under its facing constant as the camera id, so camera 0 is
            // the back lens and camera 1 the front.
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The next screen the activity started of the given class (permission requests skipped). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Each getNextStartedActivity call removes the intent it returns, so the loop consumes
        // every start it passes, including starts of other classes. A second call for the same
        // class therefore only sees starts made after the first match.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are passed over rather than
            // matched.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        // Reached once the queue is drained without a match.
        return null;
    }

    @Test
    public void splashShowsTheLaunchAdWithItsCountdownThenHandsOver() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.save(app, AppPrefs.launchAdSwitchKey, "true"); // as stored by an earlier launch's config
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs the whole create-to-resume sequence, so the splash sends its requests
        // straight away.
        final WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        // The clock is not moved until showThirdAdKey reads "false", so the timings below start
        // after that value has arrived.
        await(() -> "false".equals(AbTestHelper.getString(splash, WelcomeActivity.showThirdAdKey)));

        // Two seconds of looper time; only the Skip prefix of the countdown label is checked, not
        // its number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ka).getVisibility());
        assertTrue(((TextView) splash.findViewById(R.id.k2)).getText().toString().startsWith("Skip "));

        // Five more seconds, seven in all, runs past the countdown; started then skips the
        // permission requests to reach the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Which screen is expected depends on R.bool.k.
        assertNotNull(started(splash, app.getResources().getBoolean(R.bool.k) ? NavigationActivity.class : MainActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsBannersAndGalleryAndItsShortcutsOpenTheCamera() throws Exception {
        final NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        final RecyclerView gallery = (RecyclerView) home.findViewById(R.id.h0);
        // Waiting for the adapter gives the home request time to answer before any count is read.
        await(() -> gallery.getAdapter() != null);

        // Checked against the home answer from which serve removed the galleryAd list.
        assertEquals(1, gallery.getAdapter().getItemCount());
        // three banners and the banner ad merged at its sortIndex
        assertEquals(4, ((BannerPagerAdapter) ((AutoScrollViewPager) home.findViewById(R.id.h5)).getAdapter()).getRealCount());
        // getLatestDialog returns the most recently shown dialog, so any later dialog would take
        // this one's place in the check.
        Dialog integrity = ShadowDialog.getLatestDialog();
        assertTrue(integrity instanceof PopupDialog && integrity.isShowing());

        // The click's started intent carries cameraKey under navigationTagKey.
        home.findViewById(R.id.h1).performClick();
        assertEquals(MainActivity.cameraKey, started(home, MainActivity.class).getStringExtra(MainActivity.navigationTagKey));

        home.onBackPressed();
        // idle runs the queued fragment transaction so that the exit popup can be found by its
        // class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(ExitPopupFragment.class.getName()));
    }

    /** The app started on a phone of the shipped notch list: the host's brand and model are set first. */
    public static class NotchedPhone extends LoliCamApplication {
        @Override
        public void onCreate() {
            // Set before super.onCreate, so anything the application does in onCreate already sees
            // the listed device.
            ShadowBuild.setBrand("HUAWEI");
            ShadowBuild.setModel("EML-AL00");
            super.onCreate();
        }
    }

    @Test
    @Config(application = NotchedPhone.class, qualifiers = "w360dp-h748dp-xxhdpi") // 1080 px wide
    public void aPhoneOfTheShippedNotchListIsFlaggedFullScreen() {
        // Only the main screen is built; the flag is read back through AbTestHelper as the string
        // "true".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("true", AbTestHelper.getString(main, AppPrefs.fullScreenFlagKey));
    }

    /** A photo file in the MediaStore album; its path. */
    private static String albumPhoto(String name) throws Exception {
        // Only the relative path and display name are given; the provider picks the DATA path,
        // which the query below reads back.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // The cursor starts before its first row, so it must be moved before getString.
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        // Parent folders may not exist yet, so they are created before the PNG is written.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // An 8 by 8 blank PNG is enough for the album to list the file and for the editor to
            // decode it.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This path is what CutpasteActivity later receives under photoPathKey.
        return path;
    }

    /** The album's photo cell number (after the camera cell of the navigation build, R.bool.k) tapped: the editor intent it starts. */
    private static Intent pickPhoto(MainActivity main, int photos, int photo) throws Exception {
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.j0);
        // When R.bool.k is true there is one leading cell, so photo 0 is child 1 and two photos
        // give an item count of 3.
        final int camera = main.getResources().getBoolean(R.bool.k) ? 1 : 0;
        // Both the count and the laid-out children are awaited, because getChildAt only returns
        // views already bound.
        await(() -> grid.getAdapter().getItemCount() == photos + camera && grid.getChildCount() > camera + photo);
        EditorStickerJobsTest.touch(main, grid.getChildAt(camera + photo));
        // null if the tap started no editor.
        return started(main, CutpasteActivity.class);
    }

    /** Waits for the promo page's picture (non-pro user), then closes the page with a finger on its Back. */
    private static void closePromo(MainActivity main) throws Exception {
        // The controller on the promo picture being set marks that the page is up.
        await(() -> ((SimpleDraweeView) main.findViewById(R.id.f2)).getController() != null);
        View back = main.findViewById(R.id.am);
        EditorStickerJobsTest.touch(main, back);
        // The page must close without finishing the screen, and its Back view must be hidden
        // afterwards.
        assertFalse(main.isFinishing() || back.isShown());
    }

    @Test
    public void albumListsMediaStorePhotosAndATapOpensTheEditor() throws Exception {
        // A set, because the test does not fix the grid's order; each tap must remove a distinct
        // inserted path.
        Set<String> photos = new HashSet<>(Arrays.asList(albumPhoto("a.png"), albumPhoto("b.png")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", AbTestHelper.getString(main, AppPrefs.fullScreenFlagKey)); // not a listed phone
        await(() -> ((SimpleDraweeView) main.findViewById(R.id.f2)).getController() != null);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // closes the promo page
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // idle lets the back key's queued work run before the promo's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing() || main.findViewById(R.id.f2).isShown());
        // remove returns false, failing the test, if a tap yields an unknown path or repeats one.
        for (int photo = 0; photo < 2; photo++) {
            assertTrue(photos.remove(pickPhoto(main, 2, photo).getStringExtra(CutpasteActivity.photoPathKey)));
        }
        // The expected label includes its trailing space.
        assertEquals("All photos ", ((TextView) main.findViewById(R.id.lh)).getText().toString());
        assertTrue(main.isFragmentVisible(main.homeFragment) && !main.isFinishing()); // still on the album
    }

    /** The home screen's banner number index (ad included) tapped: the camera and album screen it opens. */
    private static MainActivity tapBanner(int index) throws Exception {
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        final AutoScrollViewPager banners = (AutoScrollViewPager) home.findViewById(R.id.h5);
        await(() -> banners.getAdapter() != null);
        ((View) banners.getAdapter().instantiateItem(banners, index)).performClick();
        // The intent home started is reused, so the screen is built with the extras the banner put
        // on it.
        return Robolectric.buildActivity(MainActivity.class, started(home, MainActivity.class)).setup().get();
    }

    @Test
    public void aFreeTemplateBannerThenAnAlbumPhotoOpenTheEditorWithTheTemplatesMask() throws Exception {
        albumPhoto("a.png");
        albumPhoto("b.png");
        // Banner 2 is expected to carry the free template whose id is t2.
        MainActivity main = tapBanner(2);
        closePromo(main);
        // The second of the two photos, index 1.
        Intent intent = pickPhoto(main, 2, 1);
        final CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        // Both the template id and the mask's visibility are awaited, since they are not yet in
        // place when setup returns.
        await(() -> "t2".equals(editor.editorView.templateId) && editor.editorView.templateMaskView.getVisibility() == View.VISIBLE);
        assertNotNull(editor.editorView.decodedBitmap);
    }

    @Test
    public void aFreeStickerBannerThenACameraShotOpenTheEditorWithTheSticker() throws Exception {
        MainActivity main = tapBanner(3);
        closePromo(main);
        EditorStickerJobsTest.touch(main, main.findViewById(R.id.ic));
        assertFalse(main.isFragmentVisible(main.homeFragment)); // the album gives way to the camera
        final CameraPreview preview = (CameraPreview) main.findViewById(R.id.bl);
        // Camera 1 is the front lens, as registered in pointAtServer.
        await(() -> preview.cameraId == 1);
        main.findViewById(R.id.b5).performClick();
        // The surface callbacks are called directly, in the order a GL surface calls them, with
        // null arguments and a 72 by 128 size.
        preview.onSurfaceCreated(null, null);
        preview.onSurfaceChanged(null, 72, 128);
        preview.onDrawFrame(null);
        final CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, started(main, CutpasteActivity.class)).setup().get();
        // Exactly one sticker, the one chosen on the banner.
        await(() -> editor.editorView.stickerViews.size() == 1);
    }

    @Test
    public void backAfterAVolumeKeyShotLeavesTheCamera() throws Exception {
        MainActivity main = CameraFilterJobsTest.openCamera();
        closePromo(main);
        // Volume up, then back, each sent as a down and up pair.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertTrue(main.isFinishing());
    }

    /** Reported events of the ad slot and action. */
    private static long adEvents(BackendServer backend, int slot, int action) {
        // The slot and action values in a recorded stat are compared as Longs, so the ints are
        // boxed as Long first; an Integer would never equal them.
        return backend.recorded("stat").stream().filter(e -> Long.valueOf(slot).equals(((Map<?, ?>) e).get("slot"))
                && Long.valueOf(action).equals(((Map<?, ?>) e).get("action"))).count();
    }

    @Test
    public void theExitAdIsCountedOnceAndATapAfterARotationWaitsForItsAdWhoseLinkNoAppOpens() throws Exception {
        // A separate server whose only ad sits in the interstitial slot and links to a market URI.
        BackendServer backend = serve("getInterstitial.php", "2", "market://details?id=nowhere");
        ApiConfig.baseUrl = backend.baseUrl();
        AppPrefs.save(RuntimeEnvironment.getApplication(), AppPrefs.showExitAdKey, "true"); // as an earlier launch's config stored it
        ActivityController<NavigationActivity> home = Robolectric.buildActivity(NavigationActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here opens the ad's link
        // The private interstitialInfo field being set marks that the interstitial answer has been
        // handled.
        await(() -> ReflectionHelpers.getField(home.get(), "interstitialInfo") != null);
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back must have produced a report with slot 4 and action 1.
        await(() -> adEvents(backend, 4, 1) > 0);

        CountDownLatch hold = new CountDownLatch(1); // the four network threads kept busy: the new screen's ad request waits
        for (int i = 0; i < 4; i++) {
            // EXECUTOR is read by reflection; each of the four tasks blocks on hold until the
            // finally below counts it down.
            ReflectionHelpers.<ExecutorService>getStaticField(ApiConfig.class, "EXECUTOR").execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
            });
        }
        // The activity is rebuilt while the popup fragment stays, found again by its class-name
        // tag; the new instance has no interstitialInfo yet.
        home.recreate();
        AdPopupFragment popup = (AdPopupFragment) home.get().getSupportFragmentManager().findFragmentByTag(AdPopupFragment.class.getName());
        try {
            // This tap comes before the new screen's ad has arrived. The finally frees the
            // executor even if the click throws, so the blocked tasks never outlive the test.
            popup.getView().findViewById(R.id.ad_popup_image).performClick();
        } finally {
            hold.countDown();
        }
        await(() -> ReflectionHelpers.getField(home.get(), "interstitialInfo") != null);
        // The second tap, after loading, is the one expected to report action 2.
        popup.getView().findViewById(R.id.ad_popup_image).performClick();
        await(() -> adEvents(backend, 4, 2) > 0);
        // The popup stays shown because checkActivities leaves the market link with no app to open
        // it.
        assertTrue(popup.isShowing());
        // Exactly one of each: neither the recreate nor the early tap may add a report.
        assertEquals(1, adEvents(backend, 4, 1));
        assertEquals(1, adEvents(backend, 4, 2));
        backend.stop();
    }
}
