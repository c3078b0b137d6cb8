/*
 * Callback contract receiving sync results with their tasks, a success flag, and a completion
 * notification.
 */
package com.tencent.qqpim.sdk.h.callback;

import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncTask;

import java.util.List;

public interface ResultCallback {
   void onResults(List<DataSyncResult> results, List<SyncTask> tasks);

   void onSuccess(boolean flag);

    void onDone();
}
