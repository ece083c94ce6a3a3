package app.parser;

/**
 * Turns the body of a reply into a value.
 */
public interface ResponseTranslater<T> {
    ParsedResponse<T> translate(String data);
}
