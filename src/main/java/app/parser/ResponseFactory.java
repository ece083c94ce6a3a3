package app.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a reply body as one JSON object.
 */
public class ResponseFactory implements ResponseTranslater<JSONObject> {
    public static final ResponseFactory instance = new ResponseFactory();

    public static ResponseFactory getInstance() {
        return instance;
    }

    /**
     * Returns null when the body is not a JSON object.
     */
    @Override
    public ParsedResponse<JSONObject> translate(String data) {
        try {
            return new ParsedResponse<>(new JSONObject(data));
        } catch (JSONException e) {
            return null;
        }
    }
}
