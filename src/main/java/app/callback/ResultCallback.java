/*
 * Reports the outcome of an asynchronous call: either a result value or an error message.
 */
package app.callback;

public interface ResultCallback<T> {
    void onSuccess(T result);
    void onError(String msg);
}
