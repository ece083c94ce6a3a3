package parser;

/**
 * Turns a reply body into data for HttpRequest, and the data to and from the bytes kept in the
 * HTTP cache.
 */
public interface DataParser<T> {
    /** Null when the body cannot be read. */
    ParseResult<T> parse(String body);

    /** Null when the bytes cannot be read. */
    T decodeCache(byte[] data);

    byte[] encodeCache(T data);
}
