/*
 * Creates HttpRequest objects that parse responses into JSONObject using the shared JsonParser
 * instance.
 */
package app.network;

import org.json.JSONObject;

import parser.JsonParser;

public class JsonRequests {
    public static HttpRequest<JSONObject, JsonParser> newJsonRequest() {
        return new HttpRequest<>(JsonParser.getInstance());
    }
}
