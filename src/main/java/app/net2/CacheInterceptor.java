/*
 * Caches successful POST replies on disk for six hours, keyed by a SHA-256 of the request's query
 * pairs plus its body. intercept builds the key and returns a stored entry if it is fresh.
 * Otherwise it proceeds down the chain and, for a 2xx reply, stores the body behind a 13-digit
 * millisecond timestamp. Only bodies that parse to an ApiResult with status code 0 are written.
 * Stale or future-dated entries are removed when read. Errors while reading or writing the cache
 * are swallowed, so the network path still runs.
 */
package app.net2;

import android.util.Log;

import com.melnodex.games.aiword.ui.model.ApiResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import com.jakewharton.disklrucache.DiskLruCache;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import app.util.JsonParser;

public class CacheInterceptor implements Interceptor {
    /**
     * Opened by NetworkClient with one value per entry. Index 0 holds the timestamp followed by
     * the body.
     */
    public DiskLruCache cache;

    /**
     * 1000 * 60 * 60 * 6 = 21,600,000 ms, which still fits the int arithmetic before widening.
     */
    public static final long CACHE_DURATION_MS = 1000 * 60 * 60 * 6;  // 缓存超时时间，6小时

    public CacheInterceptor(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * Splits the query on '&' and then on '='. Pairs without exactly one non-empty value are
     * dropped, such as "a", "a=b=c" or "a=", since split discards the trailing empty part. A later
     * duplicate key overwrites an earlier one. Values are URL-decoded and keys are not. A
     * malformed URL yields an empty map.
     */
    public static Map<String, String> parseQuery(String urlString) {
        Map<String, String> queryPairs = new HashMap<String, String>();
        String query = null;
        try {
            query = new URI(urlString).getQuery();
            if (query != null) {
                StringTokenizer st = new StringTokenizer(query, "&");
                while (st.hasMoreTokens()) {
                    String keyValue = st.nextToken();
                    String[] pairs = keyValue.split("=");
                    if (pairs.length == 2) {
                        queryPairs.put(pairs[0], URLDecoder.decode(pairs[1], "UTF-8"));
                    }
                }
            }


        } catch (Exception e) {
        }
        return queryPairs;
    }

    /**
     * %02x on a byte prints it as unsigned, so -1 becomes "ff". A SHA-256 hash therefore gives 64
     * lowercase hex characters, a form DiskLruCache accepts as a key.
     */
    public final String toHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            hexString.append(String.format("%02x", b));
        }
        return hexString.toString();
    }

    /**
     * Reads to the end in 1 KB chunks and decodes as UTF-8. It leaves the stream open, and the
     * caller closes the snapshot instead.
     */
    public final String readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = stream.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }


    /**
     * The key text is "k=v&" for each query pair, then the raw body. For example, path
     * "query.php?act=rank" with body {"a":1} gives "act=rank&{"a":1}". The same URL produces the
     * same HashMap order, so identical requests hash to the same key.
     */
    public final String buildCacheKey(Request request) {
        String postBody = readRequestBody(request);
        Map<String, String> notKeys = parseQuery(request.url().toString());
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : notKeys.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }

        if (null != postBody && !postBody.isEmpty()) {
            sb.append(postBody);
        }

        Log.i("cache key", sb.toString());


        return sha256(sb.toString());
    }

    /**
     * Serialises the body into a separate okio Buffer, leaving the request able to be sent.
     * Returns null for a request without a body, or on failure.
     */
    public final String readRequestBody(Request request) {
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            try {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                return buffer.readUtf8();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * getBytes uses the platform default charset. The empty string is returned only when SHA-256
     * is unavailable.
     */
    public final String sha256(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(input.getBytes());
            return toHex(hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null on a miss, on an expired entry, or on any read or parse error, which lets
     * intercept fall through to the network.
     */
    public final Response getCachedResponse(String cacheKey, Request request) {
        try {
            DiskLruCache.Snapshot snapshot = cache.get(cacheKey);
            if (snapshot != null) {
                // 使用自定义的readStream方法读取缓存中的内容
                InputStream stream = snapshot.getInputStream(0);
                String responseBody;
                try {
                    responseBody = readStream(stream);
                } finally {
                    snapshot.close();
                }
                // 前13位是写入缓存时的时间戳
                String timestamp = responseBody.substring(0, 13);
                String body = responseBody.substring(13);
                long cachedTime = Long.parseLong(timestamp);
                long currentTime = System.currentTimeMillis();
                Log.i("cache timestamp", timestamp);
                // 检查缓存是否过期
                if ((currentTime - cachedTime) > CACHE_DURATION_MS || currentTime < cachedTime) {
                    cache.remove(cacheKey);
                    Log.i("cache ", "cache timeout");
                } else {
                    Log.i("cache ", "return from cache");
                    // The result is a synthesised 200 with a null media type. Only the body was
                    // stored, so none of the original headers come back.
                    ResponseBody responseBody1 = ResponseBody.create(null, body);

                    // 构建Response对象
                    return new Response.Builder()
                            .code(200)
                            .message("OK")
                            .body(responseBody1)
                            .protocol(Protocol.HTTP_1_1)
                            .request(request)
                            .build();
                }

            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Reads the body through the source's buffer and clones that buffer, so the response passed
     * back to the caller is still unconsumed.
     */
    public final void saveToCache(String cacheKey, Response response) {
        try {
            if (response.body() != null) {
                String responseBodyCopy = "";
                BufferedSource source = response.body().source();
                // Pulls the entire body into memory before it is copied.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                responseBodyCopy = buffer.clone().readString(Charset.forName("UTF-8"));
                String timestamp = String.valueOf(System.currentTimeMillis());
                // Left-pads shorter values to 13 digits so the reader's fixed 13-character split
                // stays aligned.
                if (timestamp.length() < 13) {
                    while (timestamp.length() < 13) {
                        timestamp = "0" + timestamp;
                    }
                }


                // If parsing throws or yields null, the catch below ends the method and nothing is
                // stored.
                ApiResult result = JsonParser.parseObject(responseBodyCopy, ApiResult.class);
                if (result.status != null) {
                    if (result.status.code == 0) {
                        responseBodyCopy = timestamp + responseBodyCopy;
                        Log.i("cache save", responseBodyCopy);
                        // edit returns null while another edit of the same key is open, and the
                        // write is then skipped.
                        DiskLruCache.Editor editor = cache.edit(cacheKey);
                        if (editor != null) {
                            // 将带时间戳的响应body写入缓存
                            OutputStream outputStream = editor.newOutputStream(0);
                            outputStream.write(responseBodyCopy.getBytes(StandardCharsets.UTF_8));
                            outputStream.close();
                            editor.commit();
                        }
                    }
                }

            }

        } catch (Exception e) {
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // Only POSTs are looked up. Every ApiService endpoint is a POST whose identity lies partly
        // in the body.
        if (request.method().equals("POST")) {
            String cacheKey = buildCacheKey(request);
            Response cachedResponse = getCachedResponse(cacheKey, request);

            if (cachedResponse != null) {
                return cachedResponse;
            }

        }

        // 如果没有缓存，就继续网络请求并缓存响应
        Response response = chain.proceed(request);
        // Only 2xx replies reach saveToCache, which filters further on status code 0. The key is
        // rebuilt from the same request, so it matches the one used for the lookup.
        if (request.method().equals("POST") && response.isSuccessful()) {
            String cacheKey = buildCacheKey(request);
            saveToCache(cacheKey, response);
        }

        return response;

    }
}
