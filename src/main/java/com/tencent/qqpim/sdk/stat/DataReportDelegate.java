/*
 * Holds one CoreSyncListener in a static field and forwards each report to it; while no listener
 * is set, every call does nothing. The method names differ from the callbacks they reach, for
 * example reportString sets the session tag and reportEndTime sets the base time.
 */
package com.tencent.qqpim.sdk.stat;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.qqpim.sdk.h.callback.CoreSyncListener;

import java.util.List;

public class DataReportDelegate {

    private static CoreSyncListener sink = null;

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public static void setSink(CoreSyncListener sink) {
        DataReportDelegate.sink = sink;
    }

    public static void reportString(String message) {
        if (sink != null) {
            sink.setSessionTag(message);
        }
    }

    public static void reportMessage(final PMessage message) {
        if (sink != null) {
            sink.onProcessChange(message);
        }
    }

    public static void reportLong(final long value) {
        if (sink != null) {
            sink.reportElapsed(value);
        }
    }

    public static void reportEndTime(long endTime) {
        if (sink != null) {
            sink.setBaseTime(endTime);
        }
    }

    public static void reportAppList(final List<DataSyncResult> appResultList) {
        if (sink != null) {
            sink.recordItems(appResultList);
        }
    }
}
