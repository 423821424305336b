/*
 * Checks ApiConfig.post against a local JDK HttpServer and against a port with nothing listening.
 * post() points ApiConfig at the port through a system property read by init, signs the form with
 * a fixed timestamp, and polls until the callback sees finish, idling the main looper so posted
 * callbacks run. The recorder puts the callbacks into one list in the order they arrive. That
 * order shows onSuccess running on the main thread with the raw body before onFinish, and onError
 * followed by onFinish when the connection fails.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiConfigTest {
    private final List<Object> events = new ArrayList<>();

    /**
     * onSuccess records the calling thread before the body, so the test can check that callbacks
     * are delivered on the main looper.
     */
    private final HttpCallback recorder = new HttpCallback() {
        @Override
        public void onSuccess(Object body) {
            events.add(Thread.currentThread());
            events.add(body);
        }

        @Override
        public void onError(Exception e) {
            events.add(e);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    };

    private void post(int port) throws Exception {
        // The property is read only by init, and clearing it right after keeps the override out of
        // other tests.
        System.setProperty("lolicam.baseUrl", "http://127.0.0.1:" + port + "/");
        ApiConfig.init(RuntimeEnvironment.getApplication());
        System.clearProperty("lolicam.baseUrl");
        Map<String, String> params = new HashMap<>();
        params.put("appId", ApiConfig.appId);
        // A fixed timestamp makes the expected sign value computable in the test: md5 of appId,
        // then the timestamp, then appSecret.
        ApiConfig.sign(params, "1700000000");
        ApiConfig.post(ApiConfig.baseUrl + "cameraSeries/feedback.php", params, recorder);
        // Waits at most 250 * 20 ms = 5 s; each round idles the main looper because the callbacks
        // are posted there.
        for (int i = 0; i < 250 && !events.contains("finish"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postsSignedFormAndDeliversBodyOnMainThread() throws Exception {
        final String[] received = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the method and path, reads the whole form body, and replies 200 with a small
        // UTF-8 JSON body.
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestMethod() + " " + exchange.getRequestURI();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                for (int b; (b = in.read()) >= 0; ) {
                    body.write(b);
                }
            }
            received[1] = body.toString("UTF-8");
            byte[] answer = "{\"code\":\"0\",\"msg\":\"收到\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            post(server.getAddress().getPort());
        } finally {
            // Stopped in finally so a failed post cannot leave the server holding its port.
            server.stop(0);
        }
        // The known MD5 digest of abc in lowercase hex, so SignUtil.md5 is checked on its own
        // before the sign field is compared.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtil.md5("abc"));
        assertEquals("POST /cameraSeries/feedback.php", received[0]);
        assertTrue(received[1], received[1].contains("ts=1700000000"));
        assertTrue(received[1], received[1].contains(
                "sign=" + SignUtil.md5(ApiConfig.appId + "1700000000" + ApiConfig.appSecret)));
        assertSame(Looper.getMainLooper().getThread(), events.get(0));
        assertEquals("{\"code\":\"0\",\"msg\":\"收到\"}", events.get(1));
        assertEquals("finish", events.get(2));
    }

    @Test
    public void serverDownGivesOnError() throws Exception {
        int port;
        // Binding to port 0 and closing the socket at once yields a port that is free, so the post
        // below finds nothing listening.
        try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        post(port);
        // Only two events: onError then onFinish, with no onSuccess and no thread entry.
        assertEquals(2, events.size());
        assertNotNull((Exception) events.get(0));
        assertEquals("finish", events.get(1));
    }
}
