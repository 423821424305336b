/*
 * Checks that a report sent while the backend is unreachable is kept by StatisticsCache and
 * uploaded by flush. A server is started and stopped at once, so baseUrl points at a closed port.
 * Once the record is cached, a live server is set, and flush must empty the cache and deliver the
 * record's source and itemId.
 */
package com.belribex.lolicam;

import static com.belribex.lolicam.Waits.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belribex.stubserver.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsCacheTest {
    @Test
    public void recordKeptOfflineIsUploadedByFlush() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ApiConfig.init(app);
        String original = ApiConfig.baseUrl;
        BackendServer closed = new BackendServer();
        closed.start(0);
        ApiConfig.baseUrl = closed.baseUrl();
        closed.stop();

        new ActionReporter(app).report("use", "localfilter", "7").send();
        await(() -> StatisticsCache.load(app).size() == 1);
        assertEquals(1, StatisticsCache.load(app).size());

        final BackendServer server = new BackendServer();
        server.start(0);
        try {
            ApiConfig.baseUrl = server.baseUrl();
            StatisticsCache.flush(app);
            await(() -> StatisticsCache.load(app).isEmpty());
            assertEquals(0, StatisticsCache.load(app).size());
            Map<?, ?> stat = (Map<?, ?>) server.recorded("stat").get(0);
            assertEquals("localfilter", stat.get("source"));
            assertEquals("7", stat.get("itemId"));
        } finally {
            server.stop();
            // Restored in finally because baseUrl is static and shared with other tests.
            ApiConfig.baseUrl = original;
        }
    }
}
