/*
 * Collects files from the reloaded cache whose last open time is more than 90 days ago, skips
 * files that are uploading or backed up, and stores the rest with FileListCache.setExpireFiles.
 * When notify is set, it posts ExpiredFileScanEvent before scanning and again after choosing
 * HEALTHY or UNHEALTHY; both events wrap the same CheckItem. The 800 ms pause is inside the main
 * try, so an interrupt there ends the scan with no final event and no cache update.
 */
package filecheck;

import android.util.Log;

import com.tencent.belnonor.file.checker.CheckItem;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import org.greenrobot.eventbus.EventBus;

import app.share.FileTypeHelper;
import app.upload.FileUploadCenter;
import app.util4.CollectionUtils;
import filecache.FileListCache;
import scanevent.ExpiredFileScanEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 扫描手机中过期文件：3个月前 */
public class ExpiredFileScanTask implements Runnable {

    private boolean notify;

    public ExpiredFileScanTask(boolean notify) {
        this.notify = notify;
    }

    public ExpiredFileScanTask() {
    }

    @Override
    public void run() {
        ArrayList<LocalFileInfo> localFileExpireList = null;
        CheckItem expireFileCheckItem = new CheckItem("久远文件", CheckItem.CheckState.SCANNING);
        if (notify) {
            EventBus.getDefault().post(new ExpiredFileScanEvent(expireFileCheckItem));
        }
        try {
            Thread.sleep(800);

            // 3*30*24*3600 is 7,776,000, which fits in an int. The 1000L factor then makes the
            // product a long: 7,776,000,000 ms, or 90 days.
            long threeMonth = 3 * 30 * 24 * 3600 * 1000L;
            List<LocalFileInfo> allfiles = new ArrayList<>();
            allfiles.addAll(FileListCache.reloadAllFiles());
            localFileExpireList = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(allfiles)) {
                for (int i = 0; allfiles != null && allfiles.size() > 0 && i < allfiles.size(); i++) {
                    LocalFileInfo info = allfiles.get(i);
                    if (info == null) {
                        continue;
                    }
                    // Each file is checked against both the upload center and the backup helper;
                    // either one keeps the file out of the list.
                    boolean isUploading = FileUploadCenter.getInstance().isUploading(info.path);
                    File file = new File(info.path);
                    long  timestamp = FileTypeHelper.getLastOpenTime(file);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dateStr = format.format(new Date(timestamp));
                    // For example, a file last opened 100 days ago gives 8,640,000,000 ms, which
                    // is over the limit, so it counts as expired; exactly 90 days does not.
                    boolean isExpired = System.currentTimeMillis() - timestamp > threeMonth;
                    boolean ignore = FileCheckHelper.isBackedUp(info);
                    if (isExpired && !isUploading && !ignore) {
                        localFileExpireList.add(info);
                    }
                }
            }

            if (localFileExpireList.size() == 0) {
                expireFileCheckItem.state = CheckItem.CheckState.HEALTHY;
            } else {
                expireFileCheckItem.state = CheckItem.CheckState.UNHEALTHY;
            }
            if (notify) {
                EventBus.getDefault().post(new ExpiredFileScanEvent(expireFileCheckItem));
            }
            FileListCache.setExpireFiles(localFileExpireList);
            Log.i("FileScanTest", "过期文件扫描完成: " + localFileExpireList.size());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
