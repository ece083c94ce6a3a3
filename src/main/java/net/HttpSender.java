package net;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends a GET and drops the reply; call it off the main thread. */
public class HttpSender {
    /** True when the server answered 2xx. */
    public static boolean send(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                while (in != null && in.read() != -1) {
                    // drained so the connection can be reused
                }
            }
            return code / 100 == 2;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
