/*
 * Integer status codes for network outcomes, zero for success and negative values for failures. It
 * also holds one process-wide slot for the last recorded exception, which the two getters turn
 * into text.
 */
package app.network;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetError {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN = -1;
    public static final int CONNECT_TIMEOUT_FOR_CONN = -2;
    public static final int NOT_FOUND_404 = -3;
    public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
    public static final int CANCEL = -5;
    public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;
    public static final int HOST_NAME_RESOLVE_ERROR = -7;
    public static final int UNCOMPRESS_ERROR = -8;
    public static final int OPEN_CONN_ERROR = -9;
    public static final int CONNECT_ERROR = -10;
    public static Exception EXCEPTION;
    public static String getExceptionTrace() {
        // When no exception is recorded, both getters return an empty string rather than null.
        if (EXCEPTION != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            EXCEPTION.printStackTrace(pw);
            // Adds an "EXCEPTION=" prefix to the full stack trace, frames included.
            // getExceptionMessage returns only the exception's toString.
            return "EXCEPTION=" + sw.toString();
        }
        return "";
    }

    public static String getExceptionMessage() {
        return EXCEPTION == null ? "" : EXCEPTION.toString();
    }
}
