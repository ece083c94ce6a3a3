/*
 * Callback contracts for HttpRequest: success carries cache data, parse marks the network start
 * and fresh results, and error reports failures. EmptyParseListener ignores both parse events.
 */
package app.network;

import app.http.ErrorResponse;

public interface HttpCallbacks<T> {
    static int ERR_NETWORK = -1;

    interface SuccessListener<T> {
        void onSuccess(T response);
    }

    interface ErrorListener {
        void onError(ErrorResponse error);
    }

    interface ParseListener<T> {
        void onStart();
        void onParsed(T result);
    }

    class EmptyParseListener<T> implements ParseListener<T> {
        @Override
        public void onStart() {
        }

        @Override
        public void onParsed(T result) {

        }

    }
}
