/*
 * Tests for the download code against a stub BackendServer, started on a free port before each
 * test and stopped after it. download turns the callback API into a blocking call: the callbacks
 * fill a shared array and await polls it. The tests cover unpacking or not unpacking a zip, a 404,
 * a zip entry that climbs out of its folder, and the md5 check.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belribex.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The download rules: a zip is unpacked whole or not at all, errors give no file, md5 check. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final BackendServer server = new BackendServer();
    /**
     * Slot 0 holds the HTTP code or the IOException, and slot 1 holds the result file. Only a
     * success fills slot 1.
     */
    private final Object[] result = new Object[2];

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and baseUrl() reports it.
        server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void download(String url, String path) throws Exception {
        // Both slots are cleared before each call so that await cannot see the previous download's
        // result.
        result[0] = result[1] = null;
        FileDownloadCallbacks.download(url, new FileDownloadCallbacks.Callback(path) {
            public void onResult(int code, Object file) {
                result[0] = code;
                result[1] = file;
            }

            public void onError(IOException e) {
                result[0] = e;
            }
        });
        // Waits for whichever callback fills slot 0 first.
        await(() -> result[0] != null);
    }

    @Test
    public void aZipIsUnpackedInPlaceOfItsNameAndAMissingFileWritesNothing() throws Exception {
        File zip = new File(tmp.getRoot(), "t1.zip");
        download(server.baseUrl() + "files/template.zip", zip.getPath());
        assertEquals(200, result[0]);
        // A downloaded zip gives a folder named after it without ".zip", holding the unpacked
        // entries. The zip itself must be gone afterwards.
        assertEquals(new File(tmp.getRoot(), "t1"), result[1]);
        assertTrue(new File(tmp.getRoot(), "t1/mask.png").isFile());
        assertFalse(zip.exists());

        download(server.baseUrl() + "files/none.zip", new File(tmp.getRoot(), "t2.zip").getPath());
        assertEquals(404, result[0]);
        assertNull(result[1]);
        // A 404 must leave neither the zip nor its folder behind.
        assertFalse(new File(tmp.getRoot(), "t2").exists() || new File(tmp.getRoot(), "t2.zip").exists());
    }

    @Test
    public void aZipEntryLeavingItsFolderFailsTheUnpack() throws Exception {
        File zip = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("ok.txt"));
            // The second entry's name starts with "../", so it points outside the target folder.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write(1);
        }
        try {
            FileDownloadCallbacks.unzip(zip, new File(tmp.getRoot(), "evil"));
            // This AssertionError is not an IOException, so the catch below does not hide the case
            // where unzip returns normally.
            throw new AssertionError("unpacked");
        } catch (IOException expected) {
            assertFalse(new File(tmp.getRoot(), "outside.txt").exists());
        }
    }

    @Test
    public void aFilePassesOnlyWithItsMd5() throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "a.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // The test expects this digest to match the two bytes written. The pass here with
        // upper-case hex and the lower-case digest on the missing b.json indicate that the letter
        // case is not what decides the result.
        assertTrue(FileVerifier.checkFile(dir.getPath(), "a.json", "99914B932BD37A50B983C5E7C90AE93B"));
        assertFalse(FileVerifier.checkFile(dir.getPath(), "a.json", "00000000000000000000000000000000"));
        // A file that does not exist fails even though its digest is given.
        assertFalse(FileVerifier.checkFile(dir.getPath(), "b.json", "99914b932bd37a50b983c5e7c90ae93b"));
    }
}
