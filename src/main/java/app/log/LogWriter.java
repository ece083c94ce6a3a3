/*
 * Each level method passes its message to write. write drops messages below level, prints the rest
 * to logcat, and only while fileEnabled appends a timestamped line to path. write is synchronized,
 * so lines from different threads are appended whole, one at a time.
 */
package app.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines at or above the set level (android.util.Log priorities) to logcat and, while
 * enabled, also appends them to one file.
 */
public class LogWriter {
    public final String path;
    public boolean fileEnabled = false;
    /**
     * VERBOSE is the lowest priority, so by default nothing is dropped. For example,
     * setLevel(Log.WARN) drops verbose, debug and info messages.
     */
    public int level = Log.VERBOSE;

    public LogWriter(String path) {
        this.path = path;
    }

    public static LogWriter create(String path) {
        return new LogWriter(path);
    }

    public void enable() {
        fileEnabled = true;
    }

    public void disable() {
        fileEnabled = false;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public void error(String tag, Throwable e) {
        write(Log.ERROR, tag, AppLogger.throwableToString(e));
    }

    public void wtf(String tag, String msg) {
        write(Log.ASSERT, tag, msg);
    }

    public synchronized void write(int priority, String tag, String msg) {
        if (priority < level) {
            return;
        }
        Log.println(priority, tag, msg);
        if (!fileEnabled) {
            return;
        }
        // The file is opened in append mode and closed again for each line, so nothing is buffered
        // between calls. An IOException is ignored, so a failed file write never reaches the
        // caller.
        try (FileWriter out = new FileWriter(path, true)) {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + tag + ": " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
