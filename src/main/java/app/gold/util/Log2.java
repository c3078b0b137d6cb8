/*
 * Static logging facade that routes every call to the current LogBase. setDebugEnabled swaps that
 * logger: true installs a LocalAppManager and false installs a NoOpLog, which drops everything.
 * CoreInitializer.start sets it from the host's Toggle.
 */
package app.gold.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Log2 {
    /**
     * Starts as NoOpLog, so messages logged before setDebugEnabled is first called are dropped.
     */
    private static LogBase logger = new NoOpLog();
    private static boolean debugEnabled;

    public static void setDebugEnabled(boolean enable) {
        debugEnabled = enable;

        if (debugEnabled) {
            logger = new LocalAppManager();
        } else {
            logger = new NoOpLog();
        }
    }

    public static void logError(String tag, Object msg) {
        logger.error(tag, toLogString(msg));
    }

    public static void logInfo(String tag, Object msg) {
        logger.info(tag, toLogString(msg));
    }

    /**
     * A null message passes through as null, a Throwable becomes its full stack trace, and any
     * other object uses toString.
     */
    private static String toLogString(Object msg) {
        if (msg == null) {
            return null;
        }

        if (msg instanceof String) {
            return (String) msg;
        } else if (msg instanceof Throwable) {
            return stackTraceToString((Throwable) msg);
        } else {
            return msg.toString();
        }
    }

    public static String stackTraceToString(Throwable exception) {
        if (exception == null) {
            return "(Null stack trace)";
        }

        // A null exception yields a fixed placeholder instead. The PrintWriter is flushed before
        // the StringWriter is read, so the whole trace is captured.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        printWriter.flush();
        String result = stringWriter.toString();
        printWriter.close();
        return result;
    }
}
