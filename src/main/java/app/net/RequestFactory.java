/*
 * Creates a DuoHttpRequest whose responses are parsed to JSONObject by
 * ResponseFactory.getInstance().
 */
package app.net;

import app.parser.ResponseFactory;

import org.json.JSONObject;

public class RequestFactory {
	public static DuoHttpRequest<JSONObject, ResponseFactory> createRequest() {
		return new DuoHttpRequest<JSONObject, ResponseFactory>(
				ResponseFactory.getInstance());
	}
}
