/*
 * Contract for a data sync engine: submit account data, add tasks, run the sync for a list of
 * results, and stop. TccSyncProcessor calls the first three in that order on each run.
 */
package com.tencent.belnonor.sdk.sync.datasync.tcc;

import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.belnonor.sdk.defines.SyncTask;

import java.util.List;

public interface TccDataEngine {

    boolean submitData(int accountId, String account, String ticket, byte[] cipher, int appid, boolean isQQ);

    List<DataSyncResult> runSync();

    boolean addTasks(List<SyncTask> tasks);

    void stop();

}
