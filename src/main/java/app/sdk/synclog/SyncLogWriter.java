/*
 * Builds one sync-log record from a sync run's account, timing, change counts and traffic figures,
 * and hands it to the shared SyncLogMgrProvider instance for storage, returning whatever id or
 * count that provider's addSyncLog reports.
 */
package app.sdk.synclog;

import com.tencent.belnonor.sdk.accesslayer.def.SyncLogEntity;

public class SyncLogWriter {

    public long saveSyncLog(String qqAcc, int syncType, long startTs, long endTs, int addNum, int modifyNum, int deleteNum,
                            int result, long upFlow, long downFlow, int autoSync, int clientAddNum,
                            int clientModifyNum, int clientDeleteNum, int serverAddNum, int serverModifyNum,
                            int serverDeleteNum) {
        // Stays 0 and is returned as is when no provider instance is available, so callers get 0
        // without any record being built.
        long log = 0;
        SyncLogMgrProvider synclogP = SyncLogMgrProvider.getInstance();
        if (synclogP == null)
            return log;

        SyncLogEntity entity = new SyncLogEntity();
        entity.setQq_account(qqAcc);
        entity.setType(syncType);
        entity.setStart(startTs);
        entity.setEnd(endTs);
        entity.setAdd(addNum);
        entity.setModify(modifyNum);
        entity.setDelete(deleteNum);
        entity.setOperationType(result);
        entity.setUpload(upFlow);
        entity.setDownload(downFlow);

        // The autoSync argument is stored through setSucceed, and result (set above) through
        // setOperationType.
        entity.setSucceed(autoSync);
        entity.setClient_add_num(clientAddNum);
        entity.setClient_modify_num(clientModifyNum);
        entity.setClient_delete_num(clientDeleteNum);
        entity.setServer_add_num(serverAddNum);
        entity.setServer_modify_num(serverModifyNum);
        entity.setServer_delete_num(serverDeleteNum);
        // No SIM-state parameter is taken, so every record gets a fixed -1 here.
        entity.setSimState(-1);
        log = synclogP.addSyncLog(entity);
        return log;
    }
}
