/*
 * Forwards status text and exceptions to one static StatusCallback and does nothing while none is
 * set.
 */
package com.tencent.qqpim.sdk.stat;

import com.tencent.qqpim.sdk.h.callback.StatusCallback;

public class ErrorLogDelegate {

    private static StatusCallback sink = null;

    public static void setSink(StatusCallback sink) {
        ErrorLogDelegate.sink = sink;
    }

    public static final void logMessage(String message) {
        if (sink != null) {
            sink.onStatusText(message);
        }
    }

    /**
     * Returns null when no callback is set.
     */
    public static String getLastLog() {
        return sink == null ? null : sink.getStatus();
    }

    public static void logException(final Throwable e) {
        if (sink != null) {
            sink.onError(e);
        }
    }
}
