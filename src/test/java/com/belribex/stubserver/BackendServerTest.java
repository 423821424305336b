package com.belribex.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import org.junit.Test;

public class BackendServerTest {

    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return c.getResponseCode() + " " + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void answersOnlyRequestsSignedWithTheConfiguredSecret() throws Exception {
        BackendServer server = new BackendServer();
        server.start(0);
        try {
            String url = server.baseUrl() + "cameraSeries/getConfig.php";
            String sign = BackendServer.md5("macaronpink17lolicam-local-secret".getBytes("UTF-8"));
            assertEquals("403 {\"code\":\"403\",\"msg\":\"bad sign\"}",
                    post(url, "appId=macaronpink&ts=18&chn=blocked&sign=" + sign));
            assertTrue(post(url, "appId=macaronpink&ts=17&chn=blocked&sign=" + sign)
                    .startsWith("200 {\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"appStatus\":\"false\""));
        } finally {
            server.stop();
        }
    }
}
