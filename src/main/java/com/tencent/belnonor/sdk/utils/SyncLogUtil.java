/*
 * Changes the operation type of a sync log entry on a background thread: it fetches the newest
 * entries from the sync log manager, takes the last one in the list, and replaces it by deleting
 * it and adding it back with the new type.
 */
package com.tencent.belnonor.sdk.utils;

import com.tencent.belnonor.sdk.accesslayer.SyncLogMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncLogMgr;

import executor.BackgroundExecutor;

import java.util.List;

public class SyncLogUtil {
    public static void setLatestOperationType(final int type) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ISyncLogMgr syncLogMgr = SyncLogMgrFactory.getSyncLogMgr();
                List<SyncLogEntity> logList = syncLogMgr.getNewestSyncLogEntity(null);
                if (logList == null || logList.size() == 0) {
                    return;
                }
                SyncLogEntity syncLogEntity = logList.get(logList.size() - 1);
                syncLogMgr.deleteSyncLog(syncLogEntity.get_id() + "");
                syncLogEntity.setOperationType(type);
                syncLogMgr.addSyncLog(syncLogEntity);
            }
        });
    }
}
