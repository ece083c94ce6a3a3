package app.util;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IoUtil {

    /**
     * Closes c, ignoring null and any error.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
