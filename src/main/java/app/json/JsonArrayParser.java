/*
 * Reads the array stored under one field of a JSON object and builds an ItemList. Each element
 * goes through the serializer, then the filter, then the converter, in that order. Any failure
 * gives null rather than a partial list.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONObject;

import app.callback.Converter;
import app.callback.Filter;

import app.model.ItemList;

public class JsonArrayParser<T> implements ArrayParser<T> {
    public JsonArrayParser() {
    }

    @Override
    public ItemList<T> parseArray(JSONObject jsonNode, String jsonName,
                                       JsonSerializer<T> serializer, Filter<T> filter, Converter<T> converter) {
        if (jsonNode == null) {
            return null;
        }

        JSONArray jsonArray = null;
        // getJSONArray throws when the field is missing or is not an array; the exception is
        // swallowed, so that case also returns null below.
        try {
            jsonArray = jsonNode.getJSONArray(jsonName);
        } catch (Exception e) {
        }

        if (jsonArray == null) {
            return null;
        }


        ItemList<T> itemList = new ItemList<>();
        // One bad element, either not an object or failing to parse, aborts the loop, and the
        // items already added are discarded.
        try {
            int count = jsonArray.length();
            JSONObject jobj;
            T o;
            for (int i = 0; i < count; i++) {
                jobj = jsonArray.getJSONObject(i);

                o = serializer.parse(jobj);
                // A null filter accepts every item. The converter runs only on accepted items and
                // always gets null as its extra data.
                if (filter == null || filter.accept(o)) {
                    if (converter != null) {
                        o = converter.convert(o, null);
                    }
                    itemList.add(o);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return itemList;
    }
}
