/*
 * Joins path parts into one string that starts with a separator for any non-null part, e.g.
 * joinPaths("a/", "/b") gives "/a/b". Null parts are skipped, and passing no parts gives an empty
 * string.
 */
package app.util;

import java.io.File;

/**
 * 路径相关类
 **/
public class PathUtils {

    /**
     * 拼接文件/路径
     */
    public static String joinPaths(String... paths) {
        final StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            if (path == null) continue;
            if (path.endsWith(File.separator)) {
                path = path.substring(0, path.length() - 1);
            }
            if (!path.startsWith(File.separator)) {
                sb.append(File.separator);
            }
            sb.append(path);
        }

        return sb.toString();
    }
}
