/*
 * Holds the value a translator produced from one reply body.
 */
package app.parser;

/**
 * A translated reply.
 */
public class ParsedResponse<T> {
    public T value;

    public ParsedResponse(T value) {
        this.value = value;
    }
}
