/*
 * Static holder for one LogCallback that routes info messages, errors and log reads to it;
 * setLogger replaces any earlier callback, and passing null turns every method into a no-op.
 */
package app.report2;

import app.callback4.LogCallback;

public class LogFacade {
    private static LogCallback logCallback;

    public static void setLogger(LogCallback logCallback) {
        LogFacade.logCallback = logCallback;
    }

    public static void logInfo(String msg) {
        if (logCallback != null) {
            logCallback.onLog(msg);
        }
    }

    /**
     * Returns null, not an empty string, when no logger is set.
     */
    public static String getLogContent() {
        if (logCallback == null) {
            return null;
        }
        return logCallback.getLog();
    }

    public static void logError(Throwable e) {
        if (logCallback != null) {
            logCallback.onError(e);
        }
    }
}
