/*
 * Decides which pre-downloaded APKs to add, keep or delete. The caller first hands in a candidate
 * list through setDownloadItems, then calls cleanExpiredFiles. That call drops candidates already
 * saved in the pre-download database. It deletes finished downloads whose files are older than the
 * configured stay period. It then either records and queues the remaining new candidates, or just
 * resumes existing pre-downloads. All public methods lock the single shared instance, so the
 * candidate list is never read and replaced at the same time.
 */
package app.obterel.cleanup;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.ObteRelPreDownloadInfoDao;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.qqpim.sdk.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.obterel.config.ObteRelConfig;

public class DownloadCleaner {
    private final static String TAG = "a";
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile DownloadCleaner instance = null;
    /**
     * Candidate list owned by the singleton; cleanExpiredFiles trims it in place, so after a call
     * it holds only the candidates that were new at that time.
     */
    private List<DownloadItem> downloadItems = new ArrayList<>();

    private DownloadCleaner() {
    }

    public static DownloadCleaner getInstance() {
        if (instance == null) {
            synchronized (DownloadCleaner.class) {
                if (instance == null) {
                    instance = new DownloadCleaner();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty list leaves the previous candidates untouched, so calling cleanExpiredFiles
     * again reuses the last non-empty list.
     */
    public synchronized void setDownloadItems(List<DownloadItem> filteredList) {
        if (filteredList != null && filteredList.size() > 0) {
            downloadItems.clear();
            downloadItems.addAll(filteredList);
        }
    }

    public synchronized void pauseAllDownloads() {
        DownloadCenter.getInstance().pauseAllPreDownloads();
    }

    /**
     * The steps run in a fixed order: subtract known items, sweep old finished files, then decide
     * whether to queue. The sweep must come after the subtraction so that newly chosen candidates
     * are excluded from deletion.
     */
    public synchronized void cleanExpiredFiles() {

        /** 找出不同点 **/
        ObteRelPreDownloadInfoDao dao = new ObteRelPreDownloadInfoDao(AppContext.context);
        List<DownloadItem> saved = dao.getAll();
        if (saved == null) {
            saved = new ArrayList<>();
        }

        List<DownloadItem> commonList = new ArrayList<>();

        for (DownloadItem newly : downloadItems) {
            boolean exists = false;
            for (DownloadItem savedItem : saved) {
                // Two items count as the same only when package name, page title and version code
                // all match; a new version of a saved package is therefore treated as new.
                if (savedItem.packageName.equals(newly.packageName) && savedItem.pageTitle.equals(newly.pageTitle) && savedItem.versionCode == newly.versionCode) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                commonList.add(newly);
            }
        }

        /** 两个列表减去相同部分，找出新增部分的下载任务 **/
        downloadItems.removeAll(commonList);

        /** 取出所有下载完成的任务**/
        List<DownloadItem> downloadFinishedItems = DownloadCenter.getInstance().getFinishedItems();
        ObteRelConfig cfg = ConfigStrategyFactory.getStrategy100014().getObteRelConfigParam2();

        /** 检查是否有新增的下载任务 **/
        if (downloadItems.size() > 0) {

            // Removes entries equal to new candidates from the finished list, so new candidates
            // are never deleted as expired in this pass.
            downloadFinishedItems.removeAll(downloadItems);

            if (downloadFinishedItems.size() > 0) {
                commonList.clear();
                List<String> preDownloadList = new ArrayList<>();

                for (DownloadItem itemToRemove : downloadFinishedItems) {
                    File file = new File(DownloadCenter.getInstance().getDownloadDir() + File.separator + itemToRemove.apkMd5);
                    long lastModifyTime = file.lastModified();
                    Date fileTimeDate = new Date(lastModifyTime);
                    // Age in whole days by integer division. For example, a file modified 3.9 days
                    // ago gives 3, and with preDownloadApkStayDays = 3 it is kept because 3 > 3 is
                    // false. The exists check matters because lastModified reports 0 for a missing
                    // file, which would look extremely old.
                    if (file.exists() && Math.abs(System.currentTimeMillis() - fileTimeDate.getTime()) / (24 * 3600 * 1000) > cfg.preDownloadApkStayDays) {
                        commonList.add(itemToRemove);
                        preDownloadList.add(itemToRemove.apkMd5);
                    }
                }

                if (commonList.size() > 0) {
                    // Deletes the stored records first and then cancels the matching tasks, which
                    // are keyed by apkMd5 values collected in the loop above.
                    BackgroundServiceClient.getInstance().requestDeleteDownloadInfo2(commonList);
                    DownloadCenter.getInstance().cancelTasks(null, preDownloadList);
                }
            }

            /** 查看磁盘空间是否足够容纳所有预下载的apk **/
            // The free external space is divided by 1024 and compared with the sum of fileSize values below.
            long availableSpace = StorageUtil.getAvailableExternalStorage() / 1024;
            long totalApkSize = 0;

            for (DownloadItem item : downloadItems) {
                totalApkSize += item.fileSize;
            }
            // Adds a fixed margin of 500 * 1024 = 512,000 to the summed sizes. The comparison is
            // strict, so free space exactly equal to the total still falls to the else branch.
            totalApkSize += 500 * 1024;
            if (availableSpace > totalApkSize) {
                for (DownloadItem item : downloadItems) {
                    FileLog.logInfo(TAG, item.appName);
                }
                // Saving the candidates to the database before queuing them means the next call
                // will treat them as already known and subtract them.
                dao.addBatch(downloadItems);
                DownloadCenter.getInstance().addPreDownloadTasks(downloadItems);
            } else {
                // When space is short, new candidates are neither saved nor queued; only tasks
                // already in progress continue.
                DownloadCenter.getInstance().continuePreDownloadTask();
            }

        } else {
            // Without new candidates the same age sweep runs over every finished item, and
            // existing pre-downloads are resumed whether or not anything was deleted.
            if (downloadFinishedItems.size() > 0) {

                commonList.clear();
                List<String> preDownloadList = new ArrayList<>();

                for (DownloadItem itemToRemove : downloadFinishedItems) {
                    File file = new File(DownloadCenter.getInstance().getDownloadDir() + File.separator + itemToRemove.apkMd5);
                    long lastModifyTime = file.lastModified();
                    Date fileTimeDate = new Date(lastModifyTime);
                    if (file.exists() && Math.abs(System.currentTimeMillis() - fileTimeDate.getTime()) / (24 * 3600 * 1000) > cfg.preDownloadApkStayDays) {
                        commonList.add(itemToRemove);
                        preDownloadList.add(itemToRemove.apkMd5);
                    }
                }

                if (commonList.size() > 0) {
                    BackgroundServiceClient.getInstance().requestDeleteDownloadInfo2(commonList);
                    DownloadCenter.getInstance().cancelTasks(null, preDownloadList);
                }
            }

            DownloadCenter.getInstance().continuePreDownloadTask();
        }

    }

}
