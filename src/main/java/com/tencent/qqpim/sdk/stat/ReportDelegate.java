/*
 * Passes soft-event reports to one static ReportCallback and drops them while none is set.
 */
package com.tencent.qqpim.sdk.stat;

import com.tencent.qqpim.sdk.h.callback.ReportCallback;

public class ReportDelegate {

    private static ReportCallback sink = null;

    public static void setSink(ReportCallback sink) {
        ReportDelegate.sink = sink;
    }

    /**
     * Forwards all eleven arguments in the same order to onReport.
     */
    public static void reportSoftEvent(
            int dataType, int syncType, String logOrder, String subLogOrder,
            String module, int action, String userType, boolean isAutoSync,
            boolean networkTag, int softid, String logExtra
    ) {
        if (sink != null) {
            sink.onReport(dataType, syncType, logOrder, subLogOrder,
                    module, action, userType, isAutoSync, networkTag,
                    softid, logExtra);
        }
    }

    /**
     * Calls onBegin on the callback.
     */
    public static void flushReport() {
        if (sink != null) {
            sink.onBegin();
        }
    }
}
