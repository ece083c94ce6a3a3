/*
 * Helpers that parse JSON arrays into lists with a JsonSerializer and write lists back out.
 * Parsing here is lenient, unlike JsonArrayParser: an element that fails is skipped, and a missing
 * array gives an empty list. serializeList wraps its output under a "list" key, which is the same
 * key PagedListParser reads back.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.Filter;

public class JsonLists {

    public static <T, V extends JsonSerializer<T>> List<T> parseList(
            JSONArray array, V serializer, Filter<T> filter) {

        // The result is always a new mutable list, and it is empty when array is null.
        List<T> result = new ArrayList<T>();

        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    T info = serializer.parse(array.getJSONObject(i));
                    // Null parse results are dropped along with items the filter rejects; a
                    // JSONException on one element skips only that element.
                    if (info != null && (filter == null || filter.accept(info))) {
                        result.add(info);
                    }
                } catch (JSONException e) {
                }
            }
        }

        return result;
    }

    public static <T, V extends JsonSerializer<T>> List<T> parseListField(
            JSONObject jsonNode, String jsonName, V serializer) {
        // Same as the filtered form, with no filter.
        return parseFilteredListField(jsonNode, jsonName, serializer, null);
    }

    /**
     * 从字段中解析列表
     */
    public static <T, V extends JsonSerializer<T>> List<T> parseFilteredListField(
            JSONObject jsonNode, String jsonName, V serializer, Filter<T> filter) {

        // A missing or non-array field leaves this null, and parseList turns that into an empty
        // list.
        JSONArray sitesArray = null;
        try {
            sitesArray = jsonNode.getJSONArray(jsonName);
        } catch (JSONException e) {
        }

        return parseList(sitesArray, serializer, filter);
    }

    public static <T, V extends JsonSerializer<T>> JSONObject serializeList(
            List<T> list, V serializer) {

        JSONArray array = new JSONArray();
        // Entries the serializer returns null for are left out, so the array can be shorter than
        // the list.
        for (T t : list) {
            JSONObject obj = serializer.serialize(t);
            if (obj != null) {
                array.put(obj);
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
