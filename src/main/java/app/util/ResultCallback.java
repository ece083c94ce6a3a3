package app.util;

/**
 * A result handed back with a second value (an error message or the raw response); the return
 * value is the handler's own result, if any.
 */
public interface ResultCallback<T> {
    Object onResult(T result, Object extra);
}
