package app.http;

/**
 * Outcome of one HTTP request: the status, the reply body (data), and what went wrong.
 */
public class ErrorResponse {
    /**
     * The HTTP status, or HttpCallbacks.ERR_NETWORK when no reply came.
     */
    public int status;
    /**
     * Text for the user; left null by HttpClient.
     */
    public String message;
    public String data;
    /**
     * The HTTP status text or the exception, for the log.
     */
    public String detail;

    public boolean isSuccess() {
        return status >= 200 && status < 300;
    }

    public String getMessage() {
        return message;
    }

    public String summary() {
        return "status:" + status + " message:" + message + " detail:" + detail;
    }
}
