/*
 * Callback that swaps a parsed item for a replacement, given optional extra data.
 */
package app.callback;

public interface Converter<T> {
    T convert(T o, Object userData);
}
