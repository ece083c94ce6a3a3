/*
 * Static logging front that forwards each call to one shared LogWriter only while logging is
 * enabled. init sets the enabled flag and creates the writer only in debug mode, while
 * setFileLogging creates the writer whenever it is missing and switches its file output on or off.
 * The remaining helpers turn a throwable or the current call stack into text.
 */
package app.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class AppLogger {
    public final static String TAG = "AppLog";
    /**
     * Gates every forwarding method; setting it to true before a writer exists would make the next
     * log call hit a null writer.
     */
    public static boolean enabled = false;
    public static LogWriter writer = null;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            writer.info(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled)
            writer.debug(tag, msg);
    }

    public static LogWriter getLogger() {
        return writer;
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            writer.warn(tag, msg);
        }
    }

    public static void error(String tag, Throwable e) {
        if(enabled){
            writer.error(tag, e);
        }
    }

    public static void check(final boolean value, final String info) {
        // Logs the message only when the checked condition is false and a message was given.
        if (!value && info != null) {
            debug(TAG, info);
        }
    }

    public static void checkInstanceOf(final Class<?> type, final Object obj) {
        if (!type.isInstance(obj)) {

            // The message reads that the object must be a subclass of the given type.
            debug("ERROR", obj.toString()+ "必须是"+type.toString()+"的子类");
        }
    }

    public static void logException(Exception e) {
        if (enabled) {
            writer.error("AppException", e);
        }
    }

    public static void init(boolean isDebugModel, String dir) {
        AppLogger.enabled = isDebugModel;
        if(isDebugModel){
            // An existing writer is reused, so calling init again does not replace it.
            if(writer == null){
                writer = LogWriter.create(dir);
            }
        }
    }

    public static void setFileLogging(boolean on, String dir) {
        // Unlike init, this creates the writer even when logging is disabled.
        if(writer == null){
            writer = LogWriter.create(dir);
        }
        if(on){
            writer.enable();
        }else{
            writer.disable();
        }
    }

    public static String throwableToString(final Throwable tr) {
        try {
            StringWriter w = new StringWriter();
            PrintWriter pw = new PrintWriter(w);
            tr.printStackTrace(pw);
            return w.toString();
        } catch (Throwable tt) {
            return "No Memory, throwable2String failed";
        }
    }

    public static String currentStackTrace() {
        try {
            // Throwing and catching a private exception captures the current call stack as text,
            // with this method as the top frame.
            throw new StackTraceException();
        } catch (Exception e) {
            return throwableToString(e);
        }
    }

    public static void verbose(String TAG, String msg) {
        if(enabled){
            writer.verbose(TAG, msg);
        }
    }

    public static void wtf(String logtag, String msg) {
        if(enabled){
            writer.wtf(logtag, msg);
        }
    }

    /**
     * Only used as the carrier for currentStackTrace; the private constructor keeps other classes
     * from creating it.
     */
    public static final class StackTraceException extends Exception {
        private static final long serialVersionUID = 1L;

        private StackTraceException() {

        }
    }

}
