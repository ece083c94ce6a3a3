/*
 * Singleton serializer for a PlayList page, which holds a parent track, the list of tracks and a
 * hasMore flag. TrackParser handles each track in both directions, and parse and serialize use the
 * same keys, so a serialized page can be read back.
 */
package app.json;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.common.JsonUtils;

import playback.PlayList;

import app.model.DownloadRequest;

public enum PagedListParser implements JsonSerializer<PlayList> {
    Ins;

    @Override
    public PlayList parse(JSONObject obj) throws JSONException {
        // Without a "list" key the object is not treated as a page, and null is returned.
        if (obj == null || !obj.has("list")) {
            return null;
        }
        DownloadRequest parent = TrackParser.getInstance().parse(JsonUtils.getJSONObject(obj, "parent"));
        List<DownloadRequest> list = JsonLists.parseListField(obj, "list", TrackParser.getInstance());
        // hasMore falls back to true when the key is missing.
        boolean hasMore = JsonUtils.getBoolean(obj, "hasMore", true);
        PlayList playList = new PlayList(parent, list, 0);
        playList.setHasMore(hasMore);
        return playList;
    }

    @Override
    public JSONObject serialize(PlayList playList) {
        if (playList == null) {
            return null;
        }
        // The PlayList itself is passed as the list to serialize, so its tracks land under "list".
        // The parent is added only when it is set.
        JSONObject json = JsonLists.serializeList(playList, TrackParser.getInstance());
        try {
            if (playList.mParentBook != null) {
                json.put("parent", TrackParser.getInstance().serialize(playList.mParentBook));
            }
            json.put("hasMore", playList.HasMore());

        } catch (JSONException ignored) {
        }
        return json;
    }
}
