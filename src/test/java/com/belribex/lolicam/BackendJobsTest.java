/*
 * Tests feedback, remote config, downloads, banner statistics and the notification tap against one
 * local BackendServer shared by the whole class. Before each test ApiConfig.baseUrl is pointed
 * back at that server, because one test swaps in a server that has already stopped. Asynchronous
 * results are awaited through the server's recorded requests, shadow notifications,
 * ResStatReporter.pendingStatistics and the activities' own state.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belribex.lolicam.entity.StatisticsInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Feedback, remote config, downloads and the notification trampoline against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer();
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Resets the URL each time, since feedbackThatFailsToSendCanBeSentAgain points it at a
        // stopped server.
        ApiConfig.baseUrl = server.baseUrl();
    }

    @Test
    public void feedbackIsPostedAndTheScreenCloses() throws Exception {
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cy)).setText("More filters, please");
        activity.findViewById(R.id.mf).performClick();
        await(activity::isFinishing);

        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        Map<?, ?> sent = (Map<?, ?>) server.recorded("feedback").get(0);
        assertEquals("More filters, please", sent.get("content"));
        // The posted body includes device info, so its brand is compared with
        // LoliCamApplication.getDeviceInfo().
        assertEquals(LoliCamApplication.getDeviceInfo().brand, ((Map<?, ?>) sent.get("deviceInfo")).get("brand"));
    }

    @Test
    public void feedbackThatFailsToSendCanBeSentAgain() throws Exception {
        // Starting and then stopping a server gives a real URL whose port no longer answers, so
        // the post fails.
        BackendServer gone = new BackendServer(); // a service that has gone: the post fails
        gone.start(0);
        ApiConfig.baseUrl = gone.baseUrl();
        gone.stop();
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cy)).setText("More filters, please");
        activity.findViewById(R.id.mf).performClick();
        // The send view is disabled while the post is in flight and enabled again only after it
        // fails, with the screen left open.
        assertFalse(activity.findViewById(R.id.mf).isEnabled());
        await(() -> activity.findViewById(R.id.mf).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFeedbackSendsNothing() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.cy)).setText("   ");
        activity.findViewById(R.id.mf).performClick();

        assertEquals(activity.getString(R.string.c8), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.mf).isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fetchConfigStoresTheServerSwitches() throws Exception {
        // Cleared first so the await below passes only once fetchConfig has written the server's
        // value.
        AppPrefs.appStatus = "";
        LoliCamApplication.fetchConfig();
        await(() -> "true".equals(AppPrefs.appStatus));

        // Loading again after the fetch shows the switches were also saved, not only set in
        // memory.
        AppPrefs.load(LoliCamApplication.instance);
        assertTrue(AppPrefs.needUpdateCheck);
        assertEquals(2, AppPrefs.maxSaveProPromptCount);
        assertEquals("true", AppPrefs.BANNER_ENABLED);
    }

    @Test
    public void enqueuedDownloadIsFetchedAndNotified() throws Exception {
        LoliCamApplication app = LoliCamApplication.instance;
        String url = server.baseUrl() + "files/app.apk";
        StatisticsInfo stat = new StatisticsInfo();
        // false for a new download; the StatisticsInfo gets id 1 and is queued in
        // ResStatReporter.pendingStatistics.
        assertFalse(app.enqueueDownload(url, "giftbox", "5f0c2a7e", stat));
        assertEquals(1, stat.getId());
        assertTrue(ResStatReporter.pendingStatistics.contains(stat));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(manager).getAllNotifications().isEmpty());
        File file = new File(StoragePathUtil.getStorageDir(app), "giftbox/5f0c2a7e.apk");
        // The saved file must match the server's data file byte for byte, under the given folder
        // and name in the storage dir.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/app.apk").toPath()),
                Files.readAllBytes(file.toPath()));
        // The same URL and name queued again now returns true, and null statistics are accepted.
        assertTrue(app.enqueueDownload(url, "giftbox", "5f0c2a7e", null));

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's tap intent targets NotificationActivity with type 1 and the
        // downloaded file's path.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra(NotificationActivity.EXTRA_TYPE));
        assertEquals(file.getPath(), tap.getStringExtra(NotificationActivity.EXTRA_TYPE_STR));
    }

    @Test
    public void aHomeBannerAdsDownloadEndsWithItsRecordSent() throws Exception {
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        final AutoScrollViewPager pager = (AutoScrollViewPager) home.findViewById(R.id.h5);
        await(() -> pager.getAdapter() != null);
        // Jumping without animation makes the next page current at once; its left edge then equals
        // the pager's scrollX.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false); // the ad, after the first banner
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager lays its children side by side, so the child whose left matches scrollX is
            // the one on screen, and only it is clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) { // the page on screen
                pager.getChildAt(i).performClick();
            }
        }
        // The click queued a StatisticsInfo last; the await expects it to leave the pending list
        // once a stat with action 4 and slot 11 reaches the server.
        final StatisticsInfo record = ResStatReporter.pendingStatistics.get(ResStatReporter.pendingStatistics.size() - 1);

        await(() -> !ResStatReporter.pendingStatistics.contains(record) && server.recorded("stat").stream()
                .anyMatch(e -> Long.valueOf(4).equals(((Map<?, ?>) e).get("action")) && Long.valueOf(11).equals(((Map<?, ?>) e).get("slot"))));
    }

    @Test
    public void notificationTapInstallsTheApkAndReports() throws Exception {
        Intent tap = new Intent(LoliCamApplication.instance, NotificationActivity.class)
                .putExtra(NotificationActivity.EXTRA_TYPE, "1")
                .putExtra(NotificationActivity.EXTRA_TYPE_STR, "/sdcard/giftbox/5f0c2a7e.apk");
        // The count before the tap lets the test look only at the stat this tap sends.
        int before = server.recorded("stat").size();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();

        // The tap is expected to start an ACTION_VIEW of the file URI with the APK MIME type and
        // finish the trampoline.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("file:///sdcard/giftbox/5f0c2a7e.apk", sent.getDataString());
        assertEquals("application/vnd.android.package-archive", sent.getType());
        assertTrue(activity.isFinishing());
        await(() -> server.recorded("stat").size() > before);
        assertEquals("result", ((Map<?, ?>) server.recorded("stat").get(before)).get("event"));
    }
}
