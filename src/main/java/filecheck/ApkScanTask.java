/*
 * Finds installer packages by file name in the reloaded file cache, adds up their sizes and sorts
 * them largest first. It stores the list with FileListCache.setUnusedFiles and saves the count and
 * total size to SharedPrefsSettings. When notify is set, an ApkScanEvent is posted before the work
 * starts and another after the state is set: HEALTHY when no package is found, UNHEALTHY
 * otherwise. Unlike the large-file and important-file scans, it does not exclude uploading or
 * backed-up files.
 */
package filecheck;

import android.util.Log;

import com.tencent.belnonor.file.checker.CheckItem;
import com.tencent.belnonor.filescanner.FileExtensions;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import org.greenrobot.eventbus.EventBus;

import app.util4.CollectionUtils;
import filecache.FileListCache;
import prefs.SharedPrefsSettings;
import scanevent.ApkScanEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 扫描手机中安装包文件 */
public class ApkScanTask implements Runnable {

    /**
     * False when the object is built with the no-argument constructor, so no events are posted.
     */
    private boolean notify;

    public ApkScanTask(boolean notify) {
        this.notify = notify;
    }

    public ApkScanTask() {
    }

    @Override
    public void run() {
        // Both posted events wrap this one object, so a subscriber that keeps the first event will
        // later see its state change.
        CheckItem apkCheckItem = new CheckItem("安装包文件", CheckItem.CheckState.SCANNING);

        if (notify) {
            EventBus.getDefault().post(new ApkScanEvent(apkCheckItem));
        }
        List<LocalFileInfo> allfiles = new ArrayList<>();
        allfiles.addAll(FileListCache.reloadAllFiles());
        // An interrupt during this pause is only printed, and the scan continues.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Running total of the matched packages' size fields; for example, packages of 3000 and
        // 500 give 3500.
        long apkSize = 0;
        try {
            ArrayList<LocalFileInfo> tmpList = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(allfiles)) {
                for (int i = 0; allfiles != null && allfiles.size() > 0 && i < allfiles.size(); i++) {
                    LocalFileInfo localFileInfo = allfiles.get(i);
                    if (localFileInfo != null && FileExtensions.isApk(localFileInfo.name)) {
                        tmpList.add(localFileInfo);
                        apkSize += localFileInfo.size;
                    }
                }
            }

            if (tmpList.size() == 0) {
                apkCheckItem.state = CheckItem.CheckState.HEALTHY;
            } else {
                apkCheckItem.state = CheckItem.CheckState.UNHEALTHY;
            }
            // 按文件大小降序排列
            Collections.sort(tmpList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareSize((LocalFileInfo) lhs, (LocalFileInfo) rhs);
                }

                // Puts larger sizes first, so sizes 5, 20, 10 become 20, 10, 5. Nulls would go
                // last, but they are already filtered out above.
                public int compareSize(LocalFileInfo lhs, LocalFileInfo rhs) {
                    if (lhs == null) {
                        return 1;
                    }
                    if (rhs == null) {
                        return -1;
                    }
                    if (lhs.size > rhs.size) {
                        return -1;
                    } else if (lhs.size < rhs.size) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });

            FileListCache.setUnusedFiles(tmpList);
            SharedPrefsSettings.getInstance().putInt("LAST_TIME_CLEAN_PUSH_APK_NUM", tmpList.size());
            SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLEAN_PUSH_APK_SIZE", apkSize);
            // Any Throwable above is logged, and then this final event is never
            // posted.
            if (notify) {
                EventBus.getDefault().post(new ApkScanEvent(apkCheckItem));
            }
            Log.i("FileScanTest", "安装包文件扫描完成: " + tmpList.size());
        } catch (Throwable t) {
            Log.e("FileScanTest", "安装包文件扫描失败", t);
        }

    }
}
