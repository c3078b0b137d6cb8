/*
 * Forwards trace text and numbers to a static ProgressCallback and reads back its progress text.
 * Each call is skipped while the field is null.
 */
package com.tencent.qqpim.sdk.stat;

import com.tencent.qqpim.sdk.h.callback.ProgressCallback;

public class TraceDelegate {

    private static ProgressCallback sink = null;

    public static void flushTrace() {
        if (sink != null) {
            sink.onStart();
        }
    }

    /**
     * Returns "" rather than null when no callback is set.
     */
    public static String getTrace() {
        return sink != null ? sink.getProgressText() : "";
    }

    public static void trace(String message) {
        if (sink != null) {
            sink.onProgressText(message);
        }
    }

    public static void traceCode(int code) {
        if (sink != null) {
            sink.onProgressCount(code);
        }
    }

    /**
     * Reaches onFinish, and traceCount reaches onCode, despite their names.
     */
    public static void traceLevel(int level) {
        if (sink != null) {
            sink.onFinish(level);
        }
    }

    public static void traceCount(int count) {
        if (sink != null) {
            sink.onCode(count);
        }
    }

    public static void traceTag(String tag) {
        if (sink != null) {
            sink.onMessage(tag);
        }
    }
}
