/*
 * Reads a JSON request body into a fastjson object and merges in the common parameters without
 * replacing keys already there. It then sends the request on with the rewritten body, the same
 * method and the same media type.
 */
package app.net2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * Adds {@link NetworkClient#buildCommonParams()} to the JSON body of each request. Values the
 * caller put in the body are kept.
 */
public class CommonParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RequestBody body = request.body();
        MediaType type = body == null ? null : body.contentType();
        // Only bodies whose subtype is json are rewritten; form bodies and requests without a
        // body, such as GET, pass through unchanged.
        if (type != null && "json".equals(type.subtype())) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            JSONObject json = JSON.parseObject(buffer.readUtf8());
            for (Map.Entry<String, Object> param : NetworkClient.buildCommonParams().entrySet()) {
                // The caller's value wins: if the body already has a key that is also a common
                // parameter, its value is kept.
                if (!json.containsKey(param.getKey())) json.put(param.getKey(), param.getValue());
            }
            request = request.newBuilder()
                    .method(request.method(), RequestBody.create(type, json.toJSONString()))
                    .build();
        }
        return chain.proceed(request);
    }
}
