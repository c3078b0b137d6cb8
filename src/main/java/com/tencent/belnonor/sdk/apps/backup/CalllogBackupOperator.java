/*
 * Backs up the device call log to a local file: backup() reports zero progress, starts the
 * inherited progress reporting, queries all call logs, serializes them and writes them as records
 * to calllog2.bak. Each exit records a status through reportStatus: 0 for an empty query or a
 * failed write, 2 for cancellation, 1 for success. It then returns -1, -2 or the write result.
 */
package com.tencent.belnonor.sdk.apps.backup;

import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.apps.localutil.CallLogUtil;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;

import java.util.LinkedList;

public class CalllogBackupOperator extends LocalSyncOperator {

    private SyncItem[] calllogs = null;

    public CalllogBackupOperator(ILocalBackupObserver backupObserver) {
        this.backupObserver = backupObserver;
    }

    @Override
    public int backup() {
        reportProgress(0, 0);
        startBackupProgress(16, backupObserver, 0, 20, 500, ++sessionId);
        calllogs = CallLogUtil.queryCallLogs();

        cancel();
        // A null or empty query result counts as failure and returns before writeRecords, so no
        // backup file is written for it.
        if (calllogs == null || calllogs.length == 0) {
            reportStatus(0);
            return -1;
        }
        if (cancelled) {
            reportStatus(2);
            return -2;
        }

        LinkedList<byte[]> data = serialize(calllogs, 16);
        // The cancelled flag is checked both before and after serialization, so a cancel during
        // either step skips the write.
        if (cancelled) {
            reportStatus(2);
            return -2;
        }
        int rst = writeRecords(data, 16, "calllog2.bak", backupObserver, 20);
        if (rst == -1) {
            reportStatus(0);
            return -1;
        }
        if (rst == -2) {
            reportStatus(2);
            return -2;
        }
        reportStatus(1);

        return rst;
    }

    private void reportProgress(int total, int current) {
        backupObserver.onBackupProgressChange(16, total, current);
    }

    private void reportStatus(int status) {
        PerfStatsDelegate.recordPair(30009, status);
        PerfStatsDelegate.recordCount(30184);
        PerfStatsDelegate.recordCount(30143);
    }
}
