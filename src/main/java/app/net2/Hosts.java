package app.net2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server setting: when the system property "stub.base" names a server (read by App at start),
 * every outside address https://HOST/PATH the app calls is reached as BASE/HOST/PATH on that
 * server. Without it the code's own addresses stay. As an OkHttp interceptor it applies the same
 * to each request of a client.
 */
public class Hosts implements Interceptor {
    public static String base;

    public static String resolve(String url) {
        if (base == null || base.isEmpty() || url == null || url.startsWith(base))
            return url;
        int start = url.startsWith("https://") ? 8 : url.startsWith("http://") ? 7 : -1;
        if (start < 0 || url.startsWith("127.0.0.1", start) || url.startsWith("localhost", start))
            return url;
        return base + "/" + url.substring(start);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = resolve(request.url().toString());
        return chain.proceed(url.equals(request.url().toString()) ? request : request.newBuilder().url(url).build());
    }
}
