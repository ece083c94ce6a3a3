/*
 * Contract for turning a named JSON array field into an ItemList, using a serializer for each
 * element plus optional filtering and conversion.
 */
package app.json;

import org.json.JSONObject;

import app.callback.Converter;
import app.callback.Filter;

import app.model.ItemList;

public interface ArrayParser<T> {
    ItemList<T> parseArray(JSONObject jsonNode, String jsonName,
                                       JsonSerializer<T> serializer, Filter<T> filter, Converter<T> converter);
}
