/*
 * Parses reply bodies into ParseResult with org.json and keeps the same JSON as UTF-8 text in the
 * HTTP cache; one shared instance holds no state, so decodeCache(encodeCache(x)) gives back an
 * object with the same fields.
 */
package parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads a reply body as a JSON object (org.json); the code comes from its "code" field and the
 * signature from its "sig" field.
 */
public class JsonParser implements DataParser<JSONObject> {
    private static final JsonParser INSTANCE = new JsonParser();

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    @Override
    public ParseResult<JSONObject> parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            ParseResult<JSONObject> result = new ParseResult<>();
            result.data = json;
            // optInt gives 0 when "code" is missing or not numeric, and optString gives null when
            // "sig" is missing.
            result.code = json.optInt("code");
            result.sig = json.optString("sig", null);
            return result;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public JSONObject decodeCache(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public byte[] encodeCache(JSONObject data) {
        return data == null ? null : data.toString().getBytes(StandardCharsets.UTF_8);
    }
}
