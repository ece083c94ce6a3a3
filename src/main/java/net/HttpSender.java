package net;

import app.http.HttpClient;

/** Sends a GET and drops the reply; call it off the main thread. */
public class HttpSender {
    /** True when the server answered 2xx. */
    public static boolean send(String url) {
        return new HttpClient().request(url).isSuccess();
    }
}
