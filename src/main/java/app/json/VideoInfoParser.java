/*
 * Maps video JSON to VideoItem and back using one-to-one keys. parse reads each field through
 * JsonUtils with a fallback value, and serialize writes the same set of keys. Unlike TrackParser,
 * there are no alternative keys and no fields derived from other fields.
 */
package app.json;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;

import app.model2.VideoItem;

public class VideoInfoParser implements JsonSerializer<VideoItem> {
    /**
     * Holds no state, so any instance can be used in place of another.
     */
    public VideoInfoParser() {
    }

    @Override
    public VideoItem parse(JSONObject obj) throws JSONException {
        // A null object gives null. A missing key gives the fallback passed alongside it instead
        // of an error, so an empty object produces a VideoItem of zeros and empty strings.
        if (obj == null) {
            return null;
        }

        VideoItem video = new VideoItem();

        video.id = JsonUtils.getInt(obj, "id", 0);
        video.name = JsonUtils.getString(obj, "name", "");
        video.duration = JsonUtils.getInt(obj, "duration", 0);   //视频时长
        video.playcnt = JsonUtils.getInt(obj, "playcnt", 0);     //播放次数
        video.share = JsonUtils.getInt(obj, "share", 0);         //分享次数
        video.praise = JsonUtils.getInt(obj, "praise", 0);       //赞次数
        video.ctime = JsonUtils.getString(obj, "ctime", "");
        video.uid = JsonUtils.getInt(obj, "uid", 0);
        video.method = JsonUtils.getInt(obj, "method", 0);
        video.downurl = JsonUtils.getString(obj, "downurl", "");
        video.uname = JsonUtils.getString(obj, "uname", "");
        video.uavatar = JsonUtils.getString(obj, "uavatar", "");
        video.desc = JsonUtils.getString(obj, "desc", "");
        video.picl = JsonUtils.getString(obj, "picl", "");
        video.width = JsonUtils.getInt(obj, "width", 0);
        video.height = JsonUtils.getInt(obj, "height", 0);
        video.snapshot = JsonUtils.getString(obj, "snapshot", "");
        video.snapwidth = JsonUtils.getInt(obj, "snapwidth", 0);
        video.snapheight = JsonUtils.getInt(obj, "snapheight", 0);
        video.md5 = JsonUtils.getString(obj, "md5", "");

        return video;
    }

    @Override
    public JSONObject serialize(VideoItem video) {
        // The keys match the ones parse reads, one for one, so parse can read this output back key
        // by key.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", video.id);
        map.put("name", video.name);
        map.put("duration", video.duration);
        map.put("playcnt", video.playcnt);
        map.put("share", video.share);
        map.put("praise", video.praise);
        map.put("ctime", video.ctime);
        map.put("uid", video.uid);
        map.put("method", video.method);
        map.put("downurl", video.downurl);
        map.put("uname", video.uname);
        map.put("uavatar", video.uavatar);
        map.put("desc", video.desc);
        map.put("picl", video.picl);
        map.put("width", video.width);
        map.put("height", video.height);
        map.put("snapshot", video.snapshot);
        map.put("snapwidth", video.snapwidth);
        map.put("snapheight", video.snapheight);
        map.put("md5", video.md5);

        return new JSONObject(map);
    }
}
