/*
 * Backs up every SMS into sms2.bak under workDir in pages of 50. While it collects all SMS ids it
 * shows timed progress up to 20, then queries, serializes and appends each page, reporting
 * progress offset by that 20. Each outcome records a stat pair with 0 for failure, 1 for success
 * and 2 for cancel, and it returns the written count, -1 or -2.
 */
package com.tencent.belnonor.sdk.apps.backup;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.belnonor.sdk.apps.localutil.SmsUtil;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.contract.SyncItem;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.LinkedList;
import java.util.List;

public class SmsBackupOperator extends LocalSyncOperator {

    /**
     * Every SMS id, listed before any page is read; backupSms pages through it.
     */
    private List<String> smsIds = null;
    
    /**
     * Progress already shown by the timed thread; it is added to both count and total, so the real
     * progress continues from it.
     */
    int baseProgress = 0;
    
    public SmsBackupOperator(ILocalBackupObserver backupObserver) {
        this.backupObserver = backupObserver;
    }

    @Override
    public int backup() {
        int result = 0;
        baseProgress = 20;
        // ++sessionId gives the thread a fresh session, so the cancel() below stops exactly this
        // thread.
        startBackupProgress(4, backupObserver, 0, baseProgress, 1000L, ++sessionId);
        smsIds = SmsUtil.getAllSmsIds();
        // Ends the placeholder progress as soon as the id listing returns.
        cancel();
        if (smsIds == null || smsIds.size() == 0) {
            reportStat(0);
            return -1;
        } else {
            if (cancelled) {
                reportStat(2);
                return -2;
            }
            result = backupSms();
            if (result == -1) {
                reportStat(0);
                return -1;
            } else if (result == -2) {
                reportStat(2);
                return -2;
            } else {
                reportStat(1);
            }
        }
        return result;
    }
    
    private void reportProgress(int current, int allData) {
        backupObserver.onBackupProgressChange(4, current, allData);
    }
    
    private void reportStat(int stat) { 
        PerfStatsDelegate.recordPair(30010, stat);
        PerfStatsDelegate.recordCount(30184);
        PerfStatsDelegate.recordCount(30143);
    }

    private int backupSms() {
        Logger.i("SMSBackupOperator", "beginBatchReadAndWrite");
        int result = -1;
        int count = 0;
        int totalSMS = smsIds.size();
        Logger.i("SMSBackupOperator", "beginBatchReadAndWrite,totalSMS="+totalSMS);
        // Ceiling division: 120 messages give 2 + 1 = 3 pages.
        int totalPages = totalSMS / 50 +
                ((totalSMS % 50 == 0) ? 0 : 1);
        Logger.i("SMSBackupOperator", "beginBatchReadAndWrite,totalPages="+totalPages);
        IDao smsDao = DaoFactory.getDaoByType(4, ContextHolder.context);
        for (int currentPage = 1; currentPage <= totalPages; currentPage++) {
            Logger.i("SMSBackupOperator", "beginBatchReadAndWrite for loop,currentPage="+currentPage);
            String[] ids = SmsUtil.getIdsByPage(50, currentPage, smsIds);
            if(ids == null || ids.length == 0) {
                break;
            }
            SyncItem[] entities = smsDao.queryBatch(ids);
            LinkedList<byte[]> entityValues = serialize(entities, 4);
            if (entityValues == null || entityValues.size() == 0) {
                return -1;
            }
            // alreadyBackupCount feeds only per-record progress, which type 4 skips, so the -1
            // does not show in any report.
            int temp = writeRecords(entityValues, 4,
                    "sms2.bak", backupObserver, -1);
            // A write failure ends the backup with -1.
            if (temp == -1) {
                return result;
            }
            count += temp;
            Logger.d("SMSBackupOperator", "success count:" + count);
            // Example: with 120 messages, the first page of 50 reports 70 of 140.
            reportProgress(baseProgress + count, baseProgress + totalSMS);
            if (cancelled) {
                return -2;
            }
        }
        reportProgress(100, 100);
        result = count;
        Logger.i("SMSBackupOperator", "end Batch Read And Write");
        return result;
    }
}
