package app.callback;

/**
 * Decides whether an item is kept.
 */
public interface Filter<T> {
    boolean accept(T item);
}
