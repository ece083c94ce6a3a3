package parser;

/**
 * A parsed reply: the data, the reply's own code (200 means the data may be cached) and the
 * signature the server sent with it, if any.
 */
public class ParseResult<T> {
    public T data;
    public int code;
    public String sig;
}
