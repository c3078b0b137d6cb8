/*
 * Forwards sync results, a success flag and a completion signal to one static ResultCallback,
 * doing nothing while none is set.
 */
package com.tencent.qqpim.sdk.stat;

import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncTask;
import com.tencent.qqpim.sdk.h.callback.ResultCallback;

import java.util.List;

public class StatusDelegate {

    private static ResultCallback sink = null;

    public static void setSink(ResultCallback sink) {
        StatusDelegate.sink = sink;
    }

    /**
     * Both lists go to onResults as given, in that order.
     */
    public static void reportStatus(List<DataSyncResult> resultList, List<SyncTask> syncTasks) {
        if (sink != null) {
            sink.onResults(resultList, syncTasks);
        }
    }

    public static void setStatus(boolean status) {
        if (sink != null) {
            sink.onSuccess(status);
        }
    }

    public static void flushStatus() {
        if (sink != null) {
            sink.onDone();
        }
    }

}
