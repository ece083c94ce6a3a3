/*
 * Maps track JSON to DownloadRequest and back, and one static instance is shared by all callers.
 * parse fills every field from a fixed key, with fallbacks between alternative keys for the
 * download URL, total, package name and search key. serialize writes a flat map. Some key names
 * differ between the two directions, so a round trip depends on the fallbacks noted below.
 */
package app.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;

import android.text.TextUtils;

import app.model.DownloadRequest;

import app.model.SourceType;

public class TrackParser implements JsonSerializer<DownloadRequest> {
    /**
     * Shared instance returned by getInstance; the parser keeps no state between calls.
     */
    public static TrackParser INSTANCE = new TrackParser();

    public static TrackParser getInstance() {
        return INSTANCE;
    }

    @Override
    public DownloadRequest parse(JSONObject obj) throws JSONException {
        if (obj == null) {
            return null;
        }

        DownloadRequest track = new DownloadRequest();
        track.name = JsonUtils.getString(obj, "name", "");
        // The download URL can be set up to three times, and the later source wins. cdnurl comes
        // first, then game_url when it is non-empty, then playkey for the source type checked
        // below, which falls back to the URL already chosen.
        track.setDownUrl(JsonUtils.getString(obj, "cdnurl", ""));
        track.id = JsonUtils.getInt(obj, "id", 0);
        track.uid = JsonUtils.getInt(obj, "uid", 0);
        track.uname = JsonUtils.getString(obj, "uname", "");
        track.uavatar = JsonUtils.getString(obj, "uavatar", "");
        track.child = JsonUtils.getInt(obj, "child", 0);
        track.method = JsonUtils.getInt(obj, "method", 0);
        track.playcnt = JsonUtils.getInt(obj, "playcnt", 10);
        track.duration = JsonUtils.getInt(obj, "duration", 0);
        track.artist = JsonUtils.getString(obj, "artist", "");
        track.album = JsonUtils.getString(obj, "album", "");
        track.music = JsonUtils.getInt(obj, "ismusic", 0);
        track.cateId = JsonUtils.getInt(obj, "cateid", 0);
        track.fileSize = JsonUtils.getInt(obj, "filesize", 0);
        track.score = JsonUtils.getString(obj, "score", "0");
        track.ctime = JsonUtils.getString(obj, "ctime", "");
        // A tracks value of 0 counts as missing, so {"tracks":0,"total":7} gives total 7.
        track.total = JsonUtils.getInt(obj, "tracks", 0);
        if (track.total == 0) {
            track.total = JsonUtils.getInt(obj, "total", 0);
        }
        track.pic = JsonUtils.getString(obj, "pic", "");
        track.adSrc = JsonUtils.getString(obj, "adsrc", "");
        // clickonce and isvip are true for any positive number, while isLeaf below is true only
        // for exactly 1, so a value of 2 gives false there.
        track.clickOnce = JsonUtils.getInt(obj, "clickonce", 0) > 0;
        track.webUrl = JsonUtils.getString(obj, "weburl", "");
        track.price = JsonUtils.getInt(obj, "price", 0);
        track.originalPrice = JsonUtils.getInt(obj, "originalprice", 0);
        track.sales = JsonUtils.getInt(obj, "sales", 0);
        track.fixed = JsonUtils.getString(obj, "fixed", "");
        track.packageName = JsonUtils.getString(obj, "package_name", "");
        if (TextUtils.isEmpty(track.packageName)) {
            track.packageName = JsonUtils.getString(obj, "pkg", "");
        }
        String gameUrl = JsonUtils.getString(obj, "game_url", "");
        if (!TextUtils.isEmpty(gameUrl)) {
            track.setDownUrl(gameUrl);
        }
        track.desc = JsonUtils.getString(obj, "desc", "");
        track.ver = JsonUtils.getInt(obj, "ver", 0);
        track.viewStyle = JsonUtils.getInt(obj, "viewstyle", 1);
        track.openType = JsonUtils.getInt(obj, "opentype", 1);
        track.vip = JsonUtils.getInt(obj, "isvip", 0) > 0;
        // restype falls back to a fixed default code, the same one serialize writes when
        // sourceType is null.
        track.sourceType = SourceType.parse(JsonUtils.getString(obj, "restype", "melnodex"));
        if (SourceType.Youku.equals(track.sourceType)) {
            track.setDownUrl(JsonUtils.getString(obj, "playkey", track.getDownUrl()));
        }
        track.leaf = JsonUtils.getInt(obj, "isLeaf", 0) == 1;
        track.tvYear = JsonUtils.getString(obj, "tvYear", "");
        track.area = JsonUtils.getString(obj, "area", "");
        track.lang = JsonUtils.getString(obj, "lang", "");
        track.contentType = JsonUtils.getString(obj, "contentType", "");
        // isend falls back to 1, so a missing key means end is true.
        track.end = JsonUtils.getInt(obj, "isend", 1) > 0;
        track.newItem = JsonUtils.getInt(obj, "isnew", 0) > 0;

        // hasseq is read with the strict getter, so a value that cannot be read as an int throws
        // JSONException to the caller. Example: {"hasseq":3} gives searchKey "3", and with neither
        // key searchKey equals name.
        if (obj.has("searchkey")) {
            track.searchKey = obj.getString("searchkey");
        } else if (obj.has("hasseq")) {
            track.searchKey = "" + obj.getInt("hasseq");
        } else {
            track.searchKey = track.name;
        }
        return track;
    }

    @Override
    public JSONObject serialize(DownloadRequest track) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", track.name);
        // The URL is written under both downurl and game_url, while parse reads cdnurl. When this
        // output is read back, cdnurl is missing, and the game_url branch restores the URL.
        map.put("downurl", track.getDownUrl());
        map.put("id", track.id);
        map.put("child", track.child);
        map.put("method", track.method);
        map.put("playcnt", track.playcnt);
        map.put("duration", track.duration);
        map.put("artist", track.artist);
        map.put("album", track.album);
        map.put("ismusic", track.music);
        map.put("cateid", track.cateId);
        map.put("filesize", track.fileSize);
        map.put("score", track.score);
        // Written as total; on reparse the tracks key is absent and reads as 0, so parse falls
        // back to this value.
        map.put("total", track.total);
        map.put("pic", track.pic);
        map.put("adsrc", track.adSrc);
        map.put("clickonce", track.clickOnce ? 1 : 0);
        map.put("weburl", track.webUrl);
        map.put("price", track.price);
        map.put("originalprice", track.originalPrice);
        map.put("sales", track.sales);
        map.put("fixed", track.fixed);
        map.put("viewstyle", track.viewStyle);
        map.put("opentype", track.openType);
        map.put("package_name", track.packageName);
        map.put("game_url", track.getDownUrl());
        map.put("desc", track.desc);
        map.put("ver", track.ver);
        map.put("searchkey", track.searchKey);
        map.put("restype", track.sourceType == null ? "melnodex" : track.sourceType.getCode());
        map.put("isLeaf", track.leaf ? 1 : 0);
        map.put("tvYear", track.tvYear);
        map.put("area", track.area);
        map.put("lang", track.lang);
        map.put("contentType", track.contentType);
        map.put("isvip", track.vip ? 1 : 0);

        map.put("uid", track.uid);
        map.put("uname", track.uname);
        map.put("uavatar", track.uavatar);

        // ctime, isend and isnew are not written, so reading this output back gives their
        // fallbacks: empty ctime, end true and newItem false.
        return new JSONObject(map);
    }
}
