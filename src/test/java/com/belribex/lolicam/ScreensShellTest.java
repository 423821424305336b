package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.widget.TextView;

import com.belribex.lolicam.widget.AutoScrollViewPager;
import com.belribex.macaronpink.R;
import com.belribex.stubserver.BackendServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

/** Splash, home and album (issue 8, jobs 1-3) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensShellTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The stock answers, and one own launch ad.
        Path data = Files.createTempDirectory("backend");
        for (String name : new String[]{"config.json", "home.json"}) {
            Files.copy(Paths.get("stubs/server/data", name), data.resolve(name));
        }
        Files.write(data.resolve("ads.json"), ("{\"getLaunch.php\": [{\"id\": \"41\", \"image\": \"files/ad.png\","
                + " \"linkType\": \"1\", \"linkId\": \"files/ad.png\", \"name\": \"launch\", \"md5\": \"\", \"isStatAd\": \"1\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        server = new BackendServer(data.toFile());
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        ApiConfig.baseUrl = server.baseUrl();
        // the device's two lenses, for the camera behind the album
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** The next screen the activity started of the given class (permission requests skipped). */
    private static Intent started(Activity activity, Class<?> screen) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void splashShowsTheLaunchAdWithItsCountdownThenHandsOver() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppPrefs.save(app, AppPrefs.launchAdSwitchKey, "true"); // as stored by an earlier launch's config
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        await(() -> "false".equals(AbTestHelper.getString(splash, WelcomeActivity.showThirdAdKey)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ka).getVisibility());
        assertTrue(((TextView) splash.findViewById(R.id.k2)).getText().toString().startsWith("Skip "));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(started(splash, app.getResources().getBoolean(R.bool.k) ? NavigationActivity.class : MainActivity.class));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsBannersAndGalleryAndItsShortcutsOpenTheCamera() throws Exception {
        final NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        final RecyclerView gallery = (RecyclerView) home.findViewById(R.id.h0);
        await(() -> gallery.getAdapter() != null);

        assertEquals(1, gallery.getAdapter().getItemCount());
        // two banners and the banner ad merged at its sortIndex
        assertEquals(3, ((BannerPagerAdapter) ((AutoScrollViewPager) home.findViewById(R.id.h5)).getAdapter()).getRealCount());
        Dialog integrity = ShadowDialog.getLatestDialog();
        assertTrue(integrity instanceof PopupDialog && integrity.isShowing());

        home.findViewById(R.id.h1).performClick();
        assertEquals(MainActivity.cameraKey, started(home, MainActivity.class).getStringExtra(MainActivity.navigationTagKey));

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(ExitPopupFragment.class.getName()));
    }

    /** The app started on a phone of the shipped notch list: the host's brand and model are set first. */
    public static class NotchedPhone extends LoliCamApplication {
        @Override
        public void onCreate() {
            ShadowBuild.setBrand("HUAWEI");
            ShadowBuild.setModel("EML-AL00");
            super.onCreate();
        }
    }

    @Test
    @Config(application = NotchedPhone.class, qualifiers = "w360dp-h748dp-xxhdpi") // 1080 px wide
    public void aPhoneOfTheShippedNotchListIsFlaggedFullScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("true", AbTestHelper.getString(main, AppPrefs.fullScreenFlagKey));
    }

    @Test
    public void albumListsMediaStorePhotosAndATapOpensTheEditor() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", AbTestHelper.getString(main, AppPrefs.fullScreenFlagKey)); // not a listed phone
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.j0);
        // the navigation build (R.bool.k) puts a camera cell before the photos
        final int camera = main.getResources().getBoolean(R.bool.k) ? 1 : 0;
        await(() -> grid.getAdapter().getItemCount() == 1 + camera);
        assertEquals("All photos ", ((TextView) main.findViewById(R.id.lh)).getText().toString());

        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        grid.getChildAt(camera).performClick();
        assertEquals(path, started(main, CutpasteActivity.class).getStringExtra(CutpasteActivity.photoPathKey));
    }
}
