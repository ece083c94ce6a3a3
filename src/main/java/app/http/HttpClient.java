package app.http;

import app.net.HttpCallbacks;
import app.net2.Hosts;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends form POSTs with OkHttp, blocking the calling thread.
 */
public class HttpClient {
    public static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Hosts()).build();

    /** Timeout of each GET in ms; 0 keeps the client's defaults. */
    private long timeout;

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * A GET of url. Never returns null: when no reply comes, status is HttpCallbacks.ERR_NETWORK
     * and detail holds the exception.
     */
    public ErrorResponse request(String url) {
        OkHttpClient http = timeout <= 0 ? client : client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        ErrorResponse result = new ErrorResponse();
        try (Response response = http.newCall(new Request.Builder().url(url).get().build()).execute()) {
            result.status = response.code();
            result.detail = response.message();
            result.data = response.body().string();
        } catch (Exception e) {
            result.status = HttpCallbacks.ERR_NETWORK;
            result.detail = e.toString();
        }
        return result;
    }

    /**
     * Never returns null: when no reply comes, status is HttpCallbacks.ERR_NETWORK and detail holds
     * the exception.
     */
    public ErrorResponse post(String url, List<PostParam> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (PostParam param : params) {
                form.add(param.getName(), param.getValue());
            }
        }
        ErrorResponse result = new ErrorResponse();
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            result.status = response.code();
            result.detail = response.message();
            result.data = response.body().string();
        } catch (IOException e) {
            result.status = HttpCallbacks.ERR_NETWORK;
            result.detail = e.toString();
        }
        return result;
    }
}
