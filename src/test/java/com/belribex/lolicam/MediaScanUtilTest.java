/*
 * Puts three images in two buckets into Robolectric's media store and runs
 * MediaScanUtil.scanDirectories, whose listener must be called on the main looper. The result
 * starts with one entry holding every path, newest first. It is followed by one entry per bucket,
 * ordered by that bucket's newest photo, each listing its paths newest first and using its newest
 * photo as the cover.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.belribex.commons.entity.PhotoDirectory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaScanUtilTest {
    /**
     * Written by the listener and polled by the test; it stays null until the scan reports.
     */
    private List<PhotoDirectory> result;

    // The fake provider makes up _data and stamps date_added with the clock, so the path is read
    // back and the age set afterwards.
    private String insert(ContentResolver resolver, String folder, String bucketId, String name, long added) {
        ContentValues values = new ContentValues();
        // The folder given here is the name its directory reports later (DCIM, Pictures).
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder + "/");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_ADDED, added);
        resolver.update(uri, values, null, null);
        // Only one row matches the URI, so the first row holds its path; the cursor is closed
        // before returning.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();
        return path;
    }

    @Test
    public void allPhotosFirstThenOneDirectoryPerBucketNewestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // The ages are a 100, c 200 and b 300, so newest first is b, c, a. Bucket 2 (Pictures,
        // newest 300) comes before bucket 1 (DCIM, newest 200).
        String a = insert(resolver, "DCIM", "1", "a.jpg", 100);
        String b = insert(resolver, "Pictures", "2", "b.jpg", 300);
        String c = insert(resolver, "DCIM", "1", "c.jpg", 200);

        MediaScanUtil.scanDirectories(app, new MediaScanUtil.OnScanListener() {
            @Override
            public void onScanned(List<PhotoDirectory> directories) {
                // The result is delivered by a callback posted to the main looper, which is why
                // the test has to idle that looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result = directories;
            }
        });
        // Up to 200 rounds of a 10 ms sleep plus a main-looper idle, about two seconds; the loop
        // stops as soon as the listener has stored a result.
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(result);
        assertEquals(3, result.size());
        assertEquals(Arrays.asList(b, c, a), result.get(0).getPhotoPaths());
        assertEquals("Pictures", result.get(1).getName());
        assertEquals(Arrays.asList(b), result.get(1).getPhotoPaths());
        assertEquals("DCIM", result.get(2).getName());
        assertEquals(Arrays.asList(c, a), result.get(2).getPhotoPaths());
        // DCIM's cover is c, its newest photo, not a, which was inserted first.
        assertEquals(c, result.get(2).getCoverPath());
    }
}
