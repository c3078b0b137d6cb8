/*
 * Backs up every SMS on the device into workDir/sms2.bak. execute first runs a fake progress
 * thread over 1 to 19 while all SMS ids load, then stops it. It then reads the ids in pages of 50,
 * encodes each page as type-4 vCards and appends it through backupToFile. Progress from then on is
 * 20 plus records written, over 20 plus the total. The results -1, -2 and a record count map to
 * reported states 0, 2 and 1.
 */
package app.backup2;

import com.tencent.belnonor.sdk.apps.localutil.SmsUtil;
import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;
import app.transfer.ContactDao;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.wscl.wslib.platform.FileLog;
import dao.DaoFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * 本地备份短信操作 <br>
 */
public class SmsBackupOperator extends LocalSyncBaseOperator {
    /**
     * Ids of all SMS found at the start of execute; backupSmsBatches pages through this list.
     */
    private List<String> smsIds = null;

    /**
     * Progress points held back for the id-loading phase; they are added to both the progress and
     * the maximum.
     */
    int progressOffset = 0;

    public SmsBackupOperator(ILocalBackupObserver observer) {
        backupObserver = observer;
    }

    @Override
    public int execute() {
        //为下面的短信备份读取进度留下20%的数据
        progressOffset = 20;
        // The pre-incremented generation is the value that cancelTask later invalidates.
        startBackupProgress(4, backupObserver, 0, progressOffset, 1000, ++generation);
        smsIds = SmsUtil.getAllSmsIds();
        cancelTask();
        // Having no SMS counts as a failure (-1), not as an empty success.
        if (smsIds == null || smsIds.size() == 0) {
            setBackupState(0);
            return -1;
        }
        if (cancelled) {
            setBackupState(2);
            return -2;
        }
        int result = backupSmsBatches();
        if (result == -1) {
            setBackupState(0);
            return -1;
        } else if (result == -2) {
            setBackupState(2);
            return -2;
        } else {
            setBackupState(1);
            return result;
        }
    }

    private void reportBackupProgress(int progress, int max) {
        backupObserver.onBackupProgressChange(4, progress, max);
    }

    /**
     * Every outcome reports the state pair plus two fixed counters.
     */
    private void setBackupState(int state) {
        SoftUseUploadController.reportPair(30010, state);
        SoftUseUploadController.reportCount(30184, false);
        SoftUseUploadController.reportCount(30143, false);
    }

    private int backupSmsBatches() {
        FileLog.logInfo("SMSBackupOperator", "beginBatchReadAndWrite");
        final int totalSMS = smsIds.size();
        FileLog.logInfo("SMSBackupOperator", "beginBatchReadAndWrite,totalSMS=" + totalSMS);
        final int smsPageSize = 50;
        // Ceiling division: 120 SMS gives 2 + 1 = 3 pages of 50, 50 and 20.
        int totalPages = (totalSMS / smsPageSize) + ((totalSMS % smsPageSize) == 0 ? 0 : 1);
        FileLog.logInfo("SMSBackupOperator", "beginBatchReadAndWrite,totalPages=" + totalPages);
        int successCount = 0;
        ContactDao contactDao = DaoFactory.createDao(4);
        for (int currentPage = 1; currentPage <= totalPages; currentPage++) {
            FileLog.logInfo("SMSBackupOperator", "beginBatchReadAndWrite for loop,currentPage="
                    + currentPage);
            //获取一页的短信id
            final String[] smsIdsPage = SmsUtil.getIdsByPage(smsPageSize, currentPage, smsIds);
            if (smsIdsPage == null || smsIdsPage.length == 0) {
                break;
            }
            BackupItem[] contactList = contactDao.queryBatch(smsIdsPage);
            LinkedList<byte[]> vcards = composeVcards(contactList, 4);
            // A page that encodes to nothing aborts the whole backup with -1; pages already
            // appended remain in the file.
            if (vcards == null || vcards.size() == 0) {
                return -1;
            }
            // Weight -1 and type 4 mean writeBackupFile only sends its 100 of 100, which the next
            // report replaces with the real figure.
            int count = backupToFile(vcards, 4, "sms2.bak", backupObserver, -1);
            if (count == -1) {
                return -1;
            }
            // successCount adds only records that reached the file; with 120 SMS the first page
            // then reports 20 + 50 = 70 of 140.
            successCount += count;
            FileLog.logDebug("SMSBackupOperator", "success count:" + successCount);
            // 汇报进度
            reportBackupProgress(progressOffset + successCount, progressOffset + totalSMS);
            // 检查任务是否已取消
            if (cancelled) {
                return -2;
            }
        }
        // Sent once every page is written, or once a page of ids comes back empty.
        reportBackupProgress(100, 100);
        FileLog.logInfo("SMSBackupOperator", "end Batch Read And Write");
        return successCount;
    }
}
