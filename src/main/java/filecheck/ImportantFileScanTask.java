/*
 * Builds the list of recent important files from the entries kept by ImportantFileInfoManager and
 * stores it with FileListCache.setPendingFiles. Any entry whose file is missing from the reloaded
 * file list is removed from the manager. The remaining entries are kept only if their level is at
 * least 2, their time is after getCutoffTime, and they are neither backed up nor uploading. The
 * cache is written before the final event is posted, and failures go to CrashReport.
 */
package filecheck;

import android.util.Log;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.file.checker.CheckItem;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.file.ui.arrangement.ImportantFileInfoManager;

import org.greenrobot.eventbus.EventBus;

import history.DetailEntry;
import app.upload.FileUploadCenter;
import filecache.FileListCache;
import scanevent.ImportantFileScanEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 扫描本地最近三个月内的重要文件 */
public class ImportantFileScanTask implements Runnable {

    private boolean notify;

    public ImportantFileScanTask(boolean notify) {
        this.notify = notify;
    }

    public ImportantFileScanTask() {
    }

    @Override
    public void run() {
        CheckItem importantCheckItem = new CheckItem("重要文件", CheckItem.CheckState.SCANNING);

        if (notify) {
            EventBus.getDefault().post(new ImportantFileScanEvent(importantCheckItem));
        }
        List<LocalFileInfo> allfiles = new ArrayList<>();
        allfiles.addAll(FileListCache.reloadAllFiles());
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            ArrayList<LocalFileInfo> tmpList = new ArrayList<>();
            List<DetailEntry> blacklist = ImportantFileInfoManager.getInstance().getFileInfoList();

            final long investigateTime = getCutoffTime();
            for (DetailEntry item : blacklist) {
                // Membership is decided by LocalFileInfo's equals. An entry removed here is not
                // considered for the pending list in this run.
                if (!allfiles.contains(item.getFileInfo())) {
                    ImportantFileInfoManager.getInstance().removeFileInfo(item);
                } else {
                    // Entries with a level below 2 stay in the manager but are never reported.
                    if (item.getLevel() < 2) {
                        continue;
                    }
                    LocalFileInfo localFileInfo = item.getFileInfo();
                    if (localFileInfo == null) {
                        continue;
                    }
                    boolean isUploading = FileUploadCenter.getInstance().isUploading(localFileInfo.path);
                    boolean shouldIgnore = FileCheckHelper.isBackedUp(localFileInfo);
                    if (localFileInfo.time > investigateTime && !shouldIgnore && !isUploading) {
                        tmpList.add(localFileInfo);
                    }
                }
            }
            if (tmpList.size() == 0) {
                importantCheckItem.state = CheckItem.CheckState.HEALTHY;
            } else {
                importantCheckItem.state = CheckItem.CheckState.UNHEALTHY;
            }
            FileListCache.setPendingFiles(tmpList);
            if (notify) {
                EventBus.getDefault().post(new ImportantFileScanEvent(importantCheckItem));
            }
            Log.i("FileScanTest", "三个月内重要文件扫描完成: " + tmpList.size());
        } catch (Throwable e) {
            CrashReport.handleCatchException(Thread.currentThread(), e, e.getMessage(), null);
        }
    }

    /** 两个月前当月1日零点的时间戳 */
    public static Long getCutoffTime() {

        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH counts from zero. For January through March (0 to 2), the month is moved
        // into the previous year's range and the year is reduced by one. May (4) gives March 1,
        // and February (1) gives December 1 of last year. March (2) sets month 12 of last year,
        // which lenient Calendar rolls over to January 1.
        if (calendar.get(Calendar.MONTH) - 2 <= 0) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 12 - 2);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 1);
        } else {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 2);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

}
