/*
 * IOException for a failed HTTP request that keeps its status code and appends it to the message,
 * with UNKNOWN (-1) meaning no code is known.
 */
package app.option;

import androidx.annotation.Nullable;

import java.io.IOException;

public final class HttpException extends IOException {
    public static final int UNKNOWN = -1;
    private static final long serialVersionUID = 1;
    private final int statusCode;

    @Deprecated
    public HttpException(String message) {
        // Passes -1, the same value as UNKNOWN, as the status code.
        this(message, -1);
    }

    public HttpException(int statusCode) {
        this("Http request failed", statusCode);
    }

    public HttpException(String message, int statusCode) {
        this(message, statusCode, null);
    }

    public HttpException(String message, int statusCode, @Nullable Throwable cause) {
        // The int-only constructor yields, for example, "Http request failed, status code: 404".
        super(message + ", status code: " + statusCode, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
