// The app's main API (api.example: query.php, pay.php, check.php) and its video lists, worked out over
// an in-memory world seeded from the data file.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Users, books, works, orders and video play counts; each call reads and changes them.
 */
final class Api {
    private final JSONObject data, cfg;
    private final String media, cdn;
    private final Map<String, byte[]> objects;
    private final Map<Character, Integer> hanzi = new HashMap<>();
    private final Map<Long, JSONObject> books = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> collects = new LinkedHashMap<>();
    private final Map<String, Acct> users = new LinkedHashMap<>();
    private final Map<Long, JSONObject> works = new LinkedHashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<Long, Long> plays = new HashMap<>();
    private final String base;
    private int nextUid = 10001;
    private long nextRid = 1;

    /** A user: usrinfo as sent, plus what only the server keeps. */
    static final class Acct {
        final JSONObject u = new JSONObject(true);
        String unionId, joined;
        final Map<Long, Integer> steps = new HashMap<>();
        final Set<Long> favors = new LinkedHashSet<>();
        final Map<Long, String> history = new HashMap<>();
        final TreeMap<String, int[]> grow = new TreeMap<>();
        final TreeMap<Integer, String> levels = new TreeMap<>();
    }

    Api(String base, JSONObject data, Map<String, byte[]> objects) throws Exception {
        this.base = base;
        this.data = data;
        this.objects = objects;
        cfg = data.getJSONObject("config");
        media = base + "/cdn.example/chineseAI/";
        cdn = base + "/cdn.example";
        // Character ids follow the app's own assets/hanzi.json when it exists, else the data file's table.
        Path app = Paths.get("src/main/assets/hanzi.json");
        if (Files.exists(app)) {
            for (Object o : JSON.parseArray(Files.readString(app))) {
                String z = ((JSONObject) o).getString("zi");
                if (z != null && z.length() == 1) hanzi.put(z.charAt(0), ((JSONObject) o).getInteger("id"));
            }
        } else {
            String hz = data.getString("hanzi");
            for (int i = 0; i < hz.length(); i++) hanzi.put(hz.charAt(i), data.getIntValue("hanziBase") + i);
        }
        for (JSONObject c : list("collects")) collects.put(c.getInteger("cid"), c);
        for (JSONObject b : list("books")) prepare(b);
        for (JSONObject v : list("videos")) plays.put(v.getLong("id"), v.getLongValue("playcnt"));
        for (JSONObject s : list("users")) {
            Acct a = create(s.getString("unionId"), "");
            a.u.fluentPut("name", s.getString("name")).fluentPut("sex", s.getIntValue("sex")).fluentPut("birth", s.getString("birth"))
                    .fluentPut("isreg", 1).fluentPut("istest", 1).fluentPut("read", s.getIntValue("read")).fluentPut("time", s.getIntValue("time"));
            for (char c : s.getString("know").toCharArray()) if (hanzi.containsKey(c)) a.u.getJSONArray("know").add(hanzi.get(c));
            a.grow.put(today(), new int[]{a.u.getJSONArray("know").size(), s.getIntValue("read")});
            for (JSONObject w : list(s.getJSONArray("works"))) {
                JSONObject b = books.get(w.getLong("bid"));
                JSONArray sen = JSON.parseArray(b.getString("_sen"));
                sen.add(0, new JSONObject());
                for (int i = 0; i < sen.size(); i++) sen.getJSONObject(i).put("audioUrl", "/record/seed" + nextRid + "_" + i + ".m4a");
                addWork(a.u.getString("uid"), b.getLongValue("bid"), sen.toJSONString()).put("like", w.getIntValue("like"));
            }
        }
    }

    private List<JSONObject> list(String key) {
        return list(data.getJSONArray(key));
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (Object o : a) l.add((JSONObject) o);
        return l;
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject err(int code, String msg) {
        return obj("status", obj("code", code, "msg", msg, "hasmore", false));
    }

    static JSONObject ok() {
        return err(0, "ok");
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** Sentences (with character ids and timings over the placeholder clip), questions and the book's character ids. */
    private void prepare(JSONObject b) {
        List<Integer> ids = new ArrayList<>();
        JSONArray sen = new JSONArray(), ques = new JSONArray();
        int i = 0;
        for (Object t : b.getJSONArray("pages")) {
            String text = (String) t;
            int[] arr = new int[text.length()];
            List<Integer> own = new ArrayList<>();
            for (int k = 0; k < arr.length; k++) {
                arr[k] = hanzi.getOrDefault(text.charAt(k), -1);
                if (arr[k] >= 0) own.add(arr[k]);
            }
            JSONArray times = new JSONArray();
            for (int k = 0; k < own.size(); k++) {
                times.add(obj("st", k * Media.CLIP_MS / own.size(), "et", (k + 1) * Media.CLIP_MS / own.size()));
            }
            ids.addAll(own);
            i++;
            sen.add(obj("text", text, "textIdArr", arr, "audioUrl", "/s" + i + ".m4a", "imgUrl", "/p" + i + ".png",
                    "imgUrl2", "/p" + i + "w.png", "ziAudioTimeList", times));
        }
        i = 0;
        for (Object q : b.getJSONArray("ques")) ques.add(obj("text", q, "audio", "/q" + (++i) + ".m4a"));
        b.put("_sen", sen.toJSONString());
        b.put("_ques", ques);
        b.put("_ids", ids);
        books.put(b.getLong("bid"), b);
    }

    @SuppressWarnings("unchecked")
    private List<Integer> unknown(JSONObject b, Acct a) {
        Set<Integer> s = new LinkedHashSet<>((List<Integer>) b.get("_ids"));
        if (a != null) s.removeAll(a.u.getJSONArray("know"));
        return new ArrayList<>(s);
    }

    private JSONObject book(JSONObject b, Acct a) {
        long bid = b.getLongValue("bid");
        JSONObject c = collects.get(b.getInteger("cid"));
        return obj("bid", bid, "title", b.get("title"), "cover", "/cover.png", "audio", "/audio.m4a", "type", c.get("title"),
                "cid", c.get("cid"), "count", ((List<?>) b.get("_ids")).size(), "unknow", unknown(b, a), "forFree", b.getBooleanValue("free"),
                "step", a == null ? 0 : a.steps.getOrDefault(bid, 0), "favor", a != null && a.favors.contains(bid),
                "rtime", a == null ? null : a.history.get(bid));
    }

    private Acct create(String unionId, String headpic) {
        Acct a = new Acct();
        a.unionId = unionId;
        a.joined = today();
        String uid = String.valueOf(nextUid++);
        int vip = cfg.getIntValue("firstvip");
        a.u.fluentPut("uid", uid).fluentPut("ddid", uid).fluentPut("name", "").fluentPut("headpic", headpic == null ? "" : headpic)
                .fluentPut("birth", "").fluentPut("sex", 0).fluentPut("isreg", 0).fluentPut("istest", 0).fluentPut("level", 0)
                .fluentPut("read", 0).fluentPut("time", 0).fluentPut("know", new JSONArray())
                .fluentPut("viptime", vip > 0 ? LocalDate.now().plusDays(vip).toString() : "")
                .fluentPut("free", obj("cur", 0, "total", cfg.getIntValue("freeReads")));
        a.grow.put(today(), new int[]{0, 0});
        users.put(uid, a);
        return a;
    }

    /** usrinfo with what follows from the rest of the world: works, likes, level, rank, age, VIP. */
    private JSONObject info(Acct a) {
        JSONObject u = a.u, rule = data.getJSONObject("level");
        int n = 0, likes = 0, level = u.getIntValue("level"), known = u.getJSONArray("know").size(), fewer = 0, age = 0;
        for (JSONObject w : works.values()) {
            if (w.getString("uid").equals(u.getString("uid"))) {
                n++;
                likes += w.getIntValue("like");
            }
        }
        // Level L+1 takes (L+1)*records works and L*likes likes; a level once reached stays.
        while (level < rule.getIntValue("max") && n >= (level + 1) * rule.getIntValue("records") && likes >= level * rule.getIntValue("likes")) {
            a.levels.put(++level, today());
        }
        for (Acct o : users.values()) if (o != a && o.u.getJSONArray("know").size() < known) fewer++;
        try {
            age = Period.between(LocalDate.parse(u.getString("birth")), LocalDate.now()).getYears();
        } catch (Exception ignored) {
        }
        return u.fluentPut("level", level).fluentPut("date", a.levels.getOrDefault(level, "")).fluentPut("count", n).fluentPut("like", likes)
                .fluentPut("rank", users.size() > 1 ? 100f * fewer / (users.size() - 1) : 0f).fluentPut("age", age)
                .fluentPut("isVip", u.getString("viptime").compareTo(today()) >= 0);
    }

    private JSONObject addWork(String uid, long bid, String sen) {
        JSONObject w = obj("rid", nextRid, "bid", bid, "uid", uid, "sen", sen, "ctime", now(), "like", 0);
        works.put(nextRid++, w);
        return w;
    }

    /** A work as the lists show it: its book, its author's current figures, absolute media URLs. */
    private JSONObject work(JSONObject w) {
        Acct a = users.get(w.getString("uid"));
        JSONObject u = info(a), b = books.get(w.getLong("bid"));
        String dir = media + "book/" + b.get("bid");
        return obj("rid", w.get("rid"), "bid", b.get("bid"), "uid", u.get("uid"), "uname", u.get("name"), "headpic", u.get("headpic"),
                "age", u.get("age"), "level", u.get("level"), "days", ChronoUnit.DAYS.between(LocalDate.parse(a.joined), LocalDate.now()) + 1,
                "total", u.getJSONArray("know").size(), "read", u.get("read"), "time", u.get("time"), "title", b.get("title"),
                "cover", dir + "/cover.png", "audio", dir + "/audio.m4a", "baseUrl", media, "ctime", w.get("ctime"), "like", w.get("like"));
    }

    private List<JSONObject> works(Long bid, String uid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject w : works.values()) {
            if ((bid == null || bid.equals(w.getLong("bid"))) && (uid == null || uid.equals(w.getString("uid")))) l.add(0, work(w));
        }
        return l;
    }

    private JSONObject page(List<JSONObject> all, JSONObject p) {
        int pc = p.getIntValue("pc") > 0 ? p.getIntValue("pc") : 30;
        int from = Math.min(all.size(), p.containsKey("begin") ? p.getIntValue("begin") : p.getIntValue("pn") * pc);
        int to = Math.min(all.size(), from + pc);
        JSONObject o = ok().fluentPut("baseUrl", media).fluentPut("list", new ArrayList<>(all.subList(from, to)));
        o.getJSONObject("status").put("hasmore", to < all.size());
        return o;
    }

    synchronized void played(long videoId) {
        plays.computeIfPresent(videoId, (k, v) -> v + 1);
    }

    /** Answers one call; path is the path after the host, p the merged query and body parameters. */
    synchronized Object call(String path, JSONObject p) {
        if (path.endsWith("/bb.php") || path.endsWith("/api.php")) return videos(path.endsWith("/bb.php"), p);
        Acct a = users.get(p.getString("uid"));
        String key = path.substring(path.lastIndexOf('/') + 1) + "?" + p.getString("act");
        Long bid = p.getLong("bid"), rid = p.getLong("rid");
        JSONObject b = bid == null ? null : books.get(bid), w = rid == null ? null : works.get(rid);
        switch (key) {
            case "query.php?register":
                return Media.encrypt(JSON.toJSONString(register(p)));
            case "query.php?config":
                return ok().fluentPut("config", cfg);
            case "query.php?glist":
                return ok().fluentPut("glist", data.get("goods"));
            case "query.php?library": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject t : list("tabs")) {
                    l.add(obj("id", t.get("id"), "title", t.get("title"), "audio", "tab/" + t.get("id") + ".m4a", "islib", t.getBooleanValue("islib")));
                }
                return ok().fluentPut("baseUrl", media).fluentPut("list", l);
            }
            case "query.php?collect": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : collects.values()) {
                    if (p.get("id") == null || p.getString("id").equals(c.getString("tab"))) {
                        l.add(obj("cid", c.get("cid"), "title", c.get("title"), "audio", "collect/" + c.get("cid") + ".m4a", "checked", false));
                    }
                }
                return ok().fluentPut("baseUrl", media).fluentPut("list", l);
            }
            case "query.php?blist":
                return page(blist(p, a), p);
            case "query.php?sentence":
                if (w != null) return ok().fluentPut("info", work(w)).fluentPut("sen", w.get("sen"));
                if (b == null) return err(1, "no such book");
                return ok().fluentPut("baseUrl", media).fluentPut("info", book(b, a).fluentPut("ques", b.get("_ques"))).fluentPut("sen", b.get("_sen"));
            case "query.php?rank":
                return page(rank(p.getString("type")), p);
            case "query.php?wall": {
                List<JSONObject> l = works(bid, null);
                l.sort(Comparator.comparingInt(x -> -x.getIntValue("like")));
                return page(l, p);
            }
            case "query.php?like":
                if (w == null) return err(1, "no such work");
                w.put("like", w.getIntValue("like") + 1);
                return ok().fluentPut("like", w.get("like"));
            case "query.php?token":
                // The access key and secret are fixed strings and the session token is a random
                // UUID, not temporary credentials from a storage provider's token service, and the
                // reply carries no expiry.
                return ok().fluentPut("endpoint", cdn).fluentPut("bucket", "chineseAI").fluentPut("ak", "stub").fluentPut("sk", "stub")
                        .fluentPut("sessionToken", UUID.randomUUID().toString());
            case "check.php?txt": {
                String t = p.getString("name") != null ? p.getString("name") : p.getString("text");
                if (t == null || t.trim().isEmpty()) return err(1, "empty text");
                for (Object word : data.getJSONArray("blocked")) if (t.contains((String) word)) return err(1, "text not allowed");
                return ok();
            }
            case "check.php?img":
                return image(p.getString("pic")) ? ok() : err(1, "no such image");
            case "pay.php?check": {
                JSONObject o = orders.get(p.getString("dtid"));
                // An order that exists is always reported as "unpaid", because nothing in this
                // stub ever sets its "paid" flag, so a purchase never shows as paid here; WeChat
                // Pay's own order query reports an order as paid once the payment succeeds.
                return o == null ? obj("code", 2, "msg", "no such order").fluentPut("status", err(2, "no such order").get("status"))
                        : obj("code", 0, "msg", "unpaid").fluentPut("status", err(0, "unpaid").get("status"));
            }
            default:
                break;
        }
        if (a == null) return err(2, "not signed in");
        JSONObject u = a.u;
        String uid = u.getString("uid");
        switch (key) {
            case "query.php?unreg":
                users.remove(uid);
                works.values().removeIf(x -> uid.equals(x.getString("uid")));
                return ok();
            case "query.php?update":
                return update(a, p);
            case "query.php?vip":
                info(a);
                return ok().fluentPut("isVip", u.get("isVip")).fluentPut("viptime", u.get("viptime"));
            case "query.php?level": {
                JSONObject rule = data.getJSONObject("level");
                int level = info(a).getIntValue("level");
                return ok().fluentPut("level", level).fluentPut("date", u.get("date"))
                        .fluentPut("record", obj("cur", u.get("count"), "total", (level + 1) * rule.getIntValue("records")))
                        .fluentPut("ulike", obj("cur", u.get("like"), "total", level * rule.getIntValue("likes")));
            }
            case "query.php?levels": {
                info(a);
                List<JSONObject> l = new ArrayList<>();
                a.levels.forEach((k, v) -> l.add(obj("level", k, "date", v)));
                return ok().fluentPut("levels", l);
            }
            case "query.php?history": {
                if ("add".equals(p.getString("type"))) {
                    if (b == null) return err(1, "no such book");
                    a.history.put(bid, now());
                    return ok();
                }
                List<Long> ids = new ArrayList<>(a.history.keySet());
                ids.sort(Comparator.comparing(a.history::get, Comparator.reverseOrder()));
                List<JSONObject> l = new ArrayList<>();
                for (Long id : ids) l.add(book(books.get(id), a));
                return page(l, p);
            }
            case "query.php?favor":
                if (b == null) return err(1, "no such book");
                if (p.getIntValue("favor") == 1) a.favors.add(bid);
                else a.favors.remove(bid);
                return ok();
            case "query.php?favorlist": {
                List<JSONObject> l = new ArrayList<>();
                for (Long id : a.favors) l.add(0, book(books.get(id), a));
                return page(l, p);
            }
            case "query.php?setstep":
                if (b == null) return err(1, "no such book");
                a.steps.merge(bid, p.getIntValue("step"), Math::max);
                return ok();
            case "query.php?grow": {
                String from = p.getIntValue("day") > 0 ? LocalDate.now().minusDays(p.getIntValue("day") - 1).toString() : "";
                JSONObject know = new JSONObject(true), read = new JSONObject(true);
                a.grow.tailMap(from).forEach((k, v) -> {
                    know.put(k, v[0]);
                    read.put(k, v[1]);
                });
                return ok().fluentPut("know", know).fluentPut("read", read).fluentPut("time", u.get("time"));
            }
            case "query.php?record":
                if (b == null) return err(1, "no such book");
                try {
                    JSON.parseArray(p.getString("sen"));
                } catch (Exception e) {
                    return err(1, "bad sen");
                }
                return ok().fluentPut("rid", addWork(uid, bid, p.getString("sen")).get("rid"));
            case "query.php?mywork":
                return page(works(null, uid), p);
            case "query.php?delete":
                if (w == null) return err(1, "no such work");
                if (!uid.equals(w.getString("uid"))) return err(4, "not your work");
                works.remove(rid);
                return ok().fluentPut("sen", w.get("sen"));
            case "pay.php?buy": {
                JSONObject g = null;
                for (JSONObject x : list("goods")) if (x.getString("gid").equals(p.getString("gid"))) g = x;
                if (g == null) return err(1, "no such goods");
                String dtid = "D" + System.currentTimeMillis() + orders.size();
                orders.put(dtid, obj("uid", uid, "gid", g.get("gid"), "paytype", p.get("paytype"), "paid", false));
                // partnerid and sign are fixed strings, and prepay_id is just this stub's order
                // id, so none of them was issued or signed by WeChat Pay and the WeChat Pay client
                // would not accept them for a real payment.
                return ok().fluentPut("dtid", dtid).fluentPut("code_url", "weixin://wxpay/bizpayurl?pr=" + dtid)
                        .fluentPut("partnerid", "stub").fluentPut("prepay_id", dtid).fluentPut("noncestr", UUID.randomUUID().toString())
                        .fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("sign", "stub");
            }
            default:
                return err(1, "unknown act " + key);
        }
    }

    private JSONObject register(JSONObject p) {
        String union = p.getString("unionId");
        Acct a = null;
        for (Acct o : users.values()) if (union != null && !union.isEmpty() && union.equals(o.unionId)) a = o;
        if (a == null) a = users.get(p.getString("uid"));
        if (a == null) a = create(union, p.getString("headpic"));
        return ok().fluentPut("usrinfo", info(a)).fluentPut("baseUrl", media).fluentPut("discount", cfg.getString("discount"));
    }

    private JSONObject update(Acct a, JSONObject p) {
        JSONObject u = a.u, free = u.getJSONObject("free");
        if (p.getIntValue("incfree") > 0) {
            if (free.getIntValue("cur") >= free.getIntValue("total")) return err(3, "no free reads left");
            free.put("cur", free.getIntValue("cur") + 1);
        }
        for (String k : new String[]{"name", "headpic", "birth"}) if (p.containsKey(k)) u.put(k, p.getString(k));
        if (p.containsKey("sex")) u.put("sex", p.getIntValue("sex"));
        if (p.containsKey("name")) u.put("isreg", 1);
        if (p.getIntValue("istest") == 1) u.put("istest", 1);
        u.put("read", u.getIntValue("read") + p.getIntValue("read"));
        u.put("time", u.getIntValue("time") + p.getIntValue("time"));
        JSONArray know = u.getJSONArray("know");
        if (p.get("know") instanceof Collection) for (Object id : p.getJSONArray("know")) if (!know.contains(id)) know.add(id);
        a.grow.put(today(), new int[]{know.size(), u.getIntValue("read")});
        return ok().fluentPut("usrinfo", info(a));
    }

    /**
     * type "detail": the books of collection id, or of a library tab shown as one list; else id "0"
     * all, "a-b" a to b unknown characters, or a library tab.
     */
    private List<JSONObject> blist(JSONObject p, Acct a) {
        String id = p.getString("id");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : books.values()) {
            JSONObject c = collects.get(b.getInteger("cid"));
            boolean in;
            if ("detail".equals(p.getString("type")))
                in = collects.containsKey(Integer.valueOf(id)) ? c.getString("cid").equals(id) : c.getString("tab").equals(id);
            else if (id == null || id.isEmpty() || "0".equals(id)) in = true;
            else if (id.contains("-")) {
                String[] r = id.split("-");
                int n = unknown(b, a).size();
                in = n >= Integer.parseInt(r[0].trim()) && n <= Integer.parseInt(r[1].trim());
            } else in = c.getString("tab").equals(id);
            if (in) l.add(book(b, a));
        }
        return l;
    }

    /** star: each author's latest work, best readers first; hot: most liked; new: newest. */
    private List<JSONObject> rank(String type) {
        List<JSONObject> l = works(null, null);
        if ("hot".equals(type)) l.sort(Comparator.comparingInt(x -> -x.getIntValue("like")));
        if ("star".equals(type)) {
            Map<Object, JSONObject> latest = new LinkedHashMap<>();
            for (JSONObject x : l) latest.putIfAbsent(x.get("uid"), x);
            l = new ArrayList<>(latest.values());
            l.sort(Comparator.comparingInt((JSONObject x) -> -x.getIntValue("level")).thenComparingInt(x -> -x.getIntValue("total"))
                    .thenComparingInt(x -> -x.getIntValue("read")));
        }
        return l;
    }

    private boolean image(String url) {
        if (url == null || !url.startsWith(base + "/")) return false;
        String rest = url.substring(base.length() + 1);
        byte[] o = rest.indexOf('/') < 0 ? null : objects.get(StubServer.key(rest.substring(rest.indexOf('/'))));
        return o != null && o.length > 3 && ((o[0] & 0xff) == 0x89 && o[1] == 'P' || (o[0] & 0xff) == 0xff && (o[1] & 0xff) == 0xd8
                || o[0] == 'G' && o[1] == 'I' || o.length > 12 && new String(o, 8, 4).equals("WEBP"));
    }

    /** bb.php?type=list: the albums of category pid; api.php?act=list: the videos of album pid. Paths are under cdnhost. */
    private JSONObject videos(boolean albums, JSONObject p) {
        long pid = p.getLongValue("pid");
        int pg = p.getIntValue("pg"), ps = p.getIntValue("ps") > 0 ? p.getIntValue("ps") : 30;
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject v : albums ? list("albums") : list("videos")) {
            Object id = v.get("id");
            if (albums && v.getLongValue("cat") == pid) {
                int n = 0;
                long cnt = 0;
                for (JSONObject t : list("videos")) {
                    if (t.get("album").equals(id)) {
                        n++;
                        cnt += plays.get(t.getLong("id"));
                    }
                }
                l.add(obj("id", id, "name", v.get("name"), "pic", "/video/album/" + id + ".png", "pic_v", "/video/album/" + id + "v.png",
                        "method", 0, "restype", "melnodex", "tracks", n, "playcnt", cnt, "score", "9.0", "mark", "", "area", v.get("area"),
                        "desc", v.get("desc"), "tvYear", v.get("tvYear")));
            } else if (!albums && v.getLongValue("album") == pid) {
                l.add(obj("id", id, "name", v.get("name"), "pic", "/video/pic/" + id + ".png", "cdnurl", "/video/" + id + ".mp4",
                        "playcnt", plays.get(v.getLong("id")), "duration", v.get("duration"), "ismusic", v.getIntValue("music"),
                        "cateid", pid, "restype", "melnodex", "method", 0, "isvip", 0, "isend", 1));
            }
        }
        int from = Math.min(l.size(), pg * ps), to = Math.min(l.size(), from + ps);
        return obj("code", 200, "status", ok().get("status"), "cdnhost", cdn,
                "list", obj("curpage", pg, "hasmore", to < l.size() ? 1 : 0, "data", new ArrayList<>(l.subList(from, to))));
    }

    String page(String file) {
        return data.getJSONObject("pages").getString(file);
    }
}
