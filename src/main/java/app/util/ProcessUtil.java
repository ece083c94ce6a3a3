/*
 * Finds the current process's name from /proc so that code can tell whether it runs in the app's
 * main process, whose name equals the package name.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ProcessUtil {
    /**
     * 读取指定进程id的进程名称,用于确定是否为主进程
     *
     * @param pid 要读取进程名的进程id
     * @return 进程名, 失败时返回null
     */
    public static String readProcessCmdline(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline holds NUL-separated arguments with no newline, so readLine returns the whole
            // content. trim strips leading and trailing NUL characters because they fall below
            // U+0020, so "pkg\0" becomes "pkg". An empty or null line is returned as it is.
            String line = reader.readLine();
            return TextUtils.isEmpty(line) ? line : line.trim();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 是否为主进程
     */
    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        int pid = android.os.Process.myPid();
        String procName = readProcessCmdline(pid);
        if (procName != null && procName.equals(packageName)) {
            return true;
        }
        return false;
    }
}
