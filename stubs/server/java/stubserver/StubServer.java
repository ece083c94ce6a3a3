// Stand-in server for the app's outside services: the main API and video lists, media, object storage,
// log collectors, the WeChat web API and the policy pages. A request for https://HOST/PATH arrives as
// BASE/HOST/PATH; the first path segment names the original host.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One HTTP server on 127.0.0.1; all state is in memory, seeded from stubs/server/data/world.json
 * (or the file the system property stub.data names).
 */
public class StubServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Api api;
    /** Stored objects (uploads), keyed by the path after the host, so any host serves them. */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** What the log endpoints received: host, path, params, time. */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    /** QR sign-in sessions: uuid -> [state (408 waiting, 404 scanned, 405 confirmed, 403 cancelled), auth code]. */
    public final Map<String, String[]> qrSessions = new ConcurrentHashMap<>();
    /** WeChat access token -> [openid, unionid]. */
    private final Map<String, String[]> wxTokens = new ConcurrentHashMap<>();

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String file = System.getProperty("stub.data", "stubs/server/data/world.json");
        api = new Api(baseUrl(), JSON.parseObject(Files.readString(Paths.get(file))), objects);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).baseUrl());
    }

    static String key(String path) {
        return path.replaceAll("/{2,}", "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] hp = ex.getRequestURI().getPath().substring(1).split("/", 2);
            String host = hp[0], path = key("/" + (hp.length > 1 ? hp[1] : ""));
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("PUT".equals(method)) {
                objects.put(path, body);
                send(ex, 200, "application/json", "{}");
            } else if ("DELETE".equals(method)) {
                send(ex, objects.remove(path) == null ? 404 : 200, "application/json", "{}");
            } else {
                route(ex, host, path, params(ex, body));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void route(HttpExchange ex, String host, String path, JSONObject p) throws IOException {
        switch (host) {
            case "api.example": {
                Object r = api.call(path, p);
                send(ex, 200, r instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                        r instanceof String ? (String) r : JSON.toJSONString(r));
                return;
            }
            case "api.weixin.qq.com":
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(wechat(path, p)));
                return;
            case "open.weixin.qq.com":
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(qrLogin(path, p)));
                return;
            case "log.example":
            case "log.vendor.example":
            case "collector.example":
                logs.add(Api.obj("host", host, "path", path, "params", p, "time", Api.now()));
                if ("aizh_play_video".equals(p.getString("param")) && p.getLong("rid") != null) api.played(p.getLong("rid"));
                send(ex, 200, "application/json", "plan".equals(p.getString("act")) ? "{\"code\":200,\"planid\":0}" : "{\"code\":200}");
                return;
            default:
                media(ex, host, path);
        }
    }

    /** Query parameters merged with a JSON or form body. */
    private static JSONObject params(HttpExchange ex, byte[] body) {
        JSONObject p = new JSONObject(true);
        form(p, ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("json") && !text.isBlank()) p.putAll(JSON.parseObject(text));
        else if (type.contains("form-urlencoded")) form(p, text);
        else if (!text.isEmpty()) p.put("_body", text);
        return p;
    }

    private static void form(JSONObject p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A sign-in stand-in: the auth code names the account, tokens are remembered for userinfo. */
    private Object wechat(String path, JSONObject p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        switch (path) {
            // This token endpoint ignores the appid and secret and hands out a fresh random token
            // on every call, whereas the WeChat API checks them and answers with an errcode when
            // they are wrong.
            case "/cgi-bin/token":
                return Api.obj("access_token", token, "expires_in", 7200);
            // Any non-empty access_token gets a ticket here, even one this server never issued,
            // where WeChat rejects a token it does not know with an errcode.
            case "/cgi-bin/ticket/getticket":
                if (p.getString("access_token") == null || p.getString("access_token").isEmpty()) break;
                return Api.obj("errcode", 0, "errmsg", "ok", "ticket", token, "expires_in", 7200);
            // Any non-empty code is accepted, any number of times, with appid and secret ignored;
            // WeChat's codes work only once and expire. The openid and unionid come from the
            // code's hash, so the same code always yields the same account: for example, two
            // sign-ins with code "code_alice" both get the ids "wx_o_" and "wx_u_" followed by the
            // hex of "code_alice".hashCode().
            case "/sns/oauth2/access_token": {
                String code = p.getString("code");
                if (code == null || code.isEmpty()) break;
                String id = Integer.toHexString(code.hashCode());
                wxTokens.put(token, new String[]{"wx_o_" + id, "wx_u_" + id});
                return Api.obj("access_token", token, "expires_in", 7200, "refresh_token", token, "openid", "wx_o_" + id,
                        "scope", "snsapi_userinfo", "unionid", "wx_u_" + id);
            }
            case "/sns/userinfo": {
                String[] ids = wxTokens.get(String.valueOf(p.getString("access_token")));
                if (ids == null || !ids[0].equals(p.getString("openid"))) break;
                return Api.obj("openid", ids[0], "unionid", ids[1], "nickname", "微信用户" + ids[0].substring(5, 9), "sex", 1,
                        "headimgurl", baseUrl() + "/cdn.example/chineseAI/headpic/" + ids[0] + ".png");
            }
            default:
                return Api.obj("errcode", 40066, "errmsg", "invalid url");
        }
        return Api.obj("errcode", 40001, "errmsg", "invalid credential");
    }

    /**
     * The QR sign-in of the WeChat SDK stand-in: sdk/qrconnect opens a session with its QR image,
     * l/qrconnect reports its state, and confirm plays the phone's part (state=scan, confirm with
     * user=NAME, whose auth code then names the account, or cancel).
     */
    private Object qrLogin(String path, JSONObject p) {
        String uuid = p.getString("uuid");
        String[] session = uuid == null ? null : qrSessions.get(uuid);
        switch (path) {
            case "/connect/sdk/qrconnect":
                uuid = UUID.randomUUID().toString().replace("-", "");
                qrSessions.put(uuid, new String[]{"408", null});
                return Api.obj("errcode", 0, "uuid", uuid,
                        "qrcode", Api.obj("qrcodebase64", java.util.Base64.getEncoder().encodeToString(Media.png(0x222222))));
            case "/connect/l/qrconnect":
                if (session == null) return Api.obj("wx_errcode", 402);
                return Api.obj("wx_errcode", Integer.parseInt(session[0]), "wx_code", session[1]);
            case "/connect/confirm":
                if (session == null) return Api.obj("errcode", 40001, "errmsg", "no such session");
                String state = p.getString("state");
                if ("scan".equals(state)) session[0] = "404";
                else if ("cancel".equals(state)) session[0] = "403";
                else if ("confirm".equals(state)) {
                    session[1] = "code_" + p.getString("user");
                    session[0] = "405";
                }
                return Api.obj("errcode", 0, "state", session[0]);
            default:
                return Api.obj("errcode", 40066, "errmsg", "invalid url");
        }
    }

    /** Stored objects first; else a plain placeholder by extension; policy pages get their title. */
    private void media(HttpExchange ex, String host, String path) throws IOException {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        byte[] o = objects.get(path);
        if (ext.matches("html?")) {
            String title = api.page(path.substring(path.lastIndexOf('/') + 1));
            title = title != null ? title : path.substring(path.lastIndexOf('/') + 1);
            send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1></body></html>");
        } else if (ext.matches("png|jpe?g|gif|webp|bmp")) {
            sendMedia(ex, o != null ? "image/" + ext.replace("jpg", "jpeg") : "image/png", o != null ? o : Media.png(path.hashCode() & 0x7f7f7f | 0x808080));
        } else if (ext.matches("wav|mp3|m4a|aac|amr|ogg")) {
            sendMedia(ex, o != null ? "audio/" + ext : "audio/wav", o != null ? o : Media.wav());
        } else if (ext.equals("mp4")) {
            sendMedia(ex, "video/mp4", o != null ? o : Media.mp4());
        } else if (o != null) {
            sendMedia(ex, "application/octet-stream", o);
        } else {
            send(ex, 404, "text/plain", "not found: " + host + path);
        }
    }

    /**
     * A media body as a CDN sends it: "Range: bytes=FROM-[TO]" gets 206 with that part (TO clamped to
     * the end); the query "?chunked" sends it with no length, as a stream of unknown length.
     */
    private static void sendMedia(HttpExchange ex, String type, byte[] body) throws IOException {
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (range.matches() && Long.parseLong(range.group(1)) < body.length) {
            int from = Integer.parseInt(range.group(1));
            int to = range.group(2).isEmpty() ? body.length - 1 : (int) Math.min(Long.parseLong(range.group(2)), body.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
        } else if ("chunked".equals(ex.getRequestURI().getQuery())) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            ex.close();
        } else {
            send(ex, 200, type, body);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean none = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, none ? -1 : body.length);
        if (!none) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
