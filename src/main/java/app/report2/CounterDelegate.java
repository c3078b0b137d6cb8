/*
 * Static forwarder that relays counter, text and size events to one StatusCallback held in a
 * private static field; every method checks that field first and does nothing when it is null.
 */
package app.report2;

import app.callback4.StatusCallback;

public class CounterDelegate {
    private static StatusCallback callback;

    /**
     * Method names here differ from the callback methods they reach: flush calls onStart,
     * recordDuration calls onRetry and recordSize calls onFinish, so match by the call, not the
     * name.
     */
    public static void flush() {
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Returns the callback's status text, or an empty string rather than null when no callback is
     * held.
     */
    public static String getSessionId() {
        if (callback != null) {
            return callback.getStatusText();
        }
        return "";
    }

    public static void recordString(String message) {
        if (callback != null) {
            callback.onStatusText(message);
        }
    }

    public static void recordCount(int type) {
        if (callback != null) {
            callback.onStatusCode(type);
        }
    }

    public static void recordDuration(int duration) {
        if (callback != null) {
            callback.onRetry(duration);
        }
    }

    public static void recordSize(int size) {
        if (callback != null) {
            callback.onFinish(size);
        }
    }

    public static void recordName(String name) {
        if (callback != null) {
            callback.onDetail(name);
        }
    }
}
