/*
 * Hosts the online text panel in EditorHost against a BackendServer that is started fresh for each
 * test and whose address goes into ApiConfig. A click on style 101 must download it, pass the md5
 * check of its font with FileVerifier, and reach the listener. A click on style 103 must end not
 * downloaded and unapplied, with no thread still inside a CyclicBarrier.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belribex.lolicam.text.entity.StyleTextBean;
import com.belribex.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Online text styles against the backend stand-in: list, download with md5 check, failed download. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTextFragmentTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and
     * applied list.
     */
    private final BackendServer server = new BackendServer();
    /**
     * Style ids from onStyleApplied; the final size shows that only one style was applied.
     */
    private final List<String> applied = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server.start(0);
        ApiConfig.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Looks through the stack traces of all live threads for any frame in CyclicBarrier and
     * returns true at the first match, which would show a thread left parked in that class.
     */
    private static boolean threadWaitsOnABarrier() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("java.util.concurrent.CyclicBarrier")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aStyleIsDownloadedCheckedAndAppliedAndAFailedOneComesBackNotDownloaded() throws Exception {
        EditorHost host = Robolectric.setupActivity(EditorHost.class);
        final OnlineTextFragment panel = OnlineTextFragment.newInstance();
        panel.listener = new OnlineTextFragment.OnlineTextListener() {
            public void onCancel() {
            }

            public void onConfirm() {
            }

            public void onStyleApplied(StyleTextBean bean) {
                applied.add(bean.getTextStyleId());
            }
        };
        host.addFragment(panel, EditorHost.PANEL, 0, 0, "text", true);
        // The style list arrives asynchronously; the first entry is non-null only once the
        // server's list has replaced the placeholders.
        await(() -> panel.textStyles.get(0) != null);
        assertEquals(3, panel.adapter.getItemCount());

        panel.onItemClick(0);
        // The flag is set at once by the click, before any reply from the server.
        assertTrue(panel.textStyles.get(0).isDownloading());
        await(() -> applied.contains("101"));
        StyleTextBean style = panel.textStyles.get(0);
        assertTrue(style.isDownloaded() && !style.isDownloading());
        String dir = StyleFileHelper.getStyleDir("101");
        // FileVerifier gets the style's folder, the font file's name and the expected md5, so a
        // truncated or wrong font fails here.
        assertTrue(FileVerifier.checkFile(dir, StyleFileHelper.getStyleFile("101", style.getFontUrl()), style.getFontMd5()));

        // the font of 103 is missing on the server: back to "not downloaded", no download left waiting
        final StyleTextBean broken = panel.textStyles.get(2);
        panel.onItemClick(2);
        final File json = new File(StyleFileHelper.getStyleDir("103"), "style.json");
        // Both the cleared flag and a written style.json are awaited, so the check comes after the
        // json arrived and the font download ended.
        await(() -> !broken.isDownloading() && json.isFile());
        // The pause gives a late callback time to wrongly mark the style downloaded or apply it
        // before the asserts.
        Thread.sleep(300);
        assertFalse(broken.isDownloaded());
        assertFalse(threadWaitsOnABarrier());
        assertEquals(1, applied.size());
    }
}
