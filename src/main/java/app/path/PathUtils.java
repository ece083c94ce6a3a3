/*
 * Joins path parts with the platform separator, skipping null parts, dropping one trailing
 * separator from each and adding a leading one where it is missing.
 */
package app.path;

import java.io.File;

public class PathUtils {
    public static String join(String... parts) {
        StringBuilder result = new StringBuilder();
        for (String part : parts) {
            if (part == null) continue;
            String sep = File.separator;
            String value = part;
            if (value.endsWith(sep)) {
                value = value.substring(0, value.length() - 1);
            }
            // With "/" as the separator, "a/" then "b" gives "/a/b".
            if (!value.startsWith(sep)) {
                result.append(sep);
            }
            result.append(value);
        }
        return result.toString();
    }
}
