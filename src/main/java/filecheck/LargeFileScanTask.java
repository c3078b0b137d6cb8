/*
 * Picks files over 30 MiB from the reloaded cache that are neither uploading nor backed up. It
 * stores them with FileListCache.setBigFiles before posting the final LargeFileScanEvent. When
 * notify is true, the SCANNING event and the final one wrap the same CheckItem, which ends HEALTHY
 * for an empty result and UNHEALTHY otherwise. An error after the pause is logged and skips the
 * final event.
 */
package filecheck;

import android.util.Log;

import com.tencent.belnonor.file.checker.CheckItem;
import com.tencent.belnonor.filescanner.LocalFileInfo;

import org.greenrobot.eventbus.EventBus;

import app.upload.FileUploadCenter;
import app.util4.CollectionUtils;
import filecache.FileListCache;
import scanevent.LargeFileScanEvent;

import java.util.ArrayList;
import java.util.List;

/** 扫描手机中大文件 */
public class LargeFileScanTask implements Runnable {

    private boolean notify;

    public LargeFileScanTask(boolean notify) {
        this.notify = notify;
    }

    public LargeFileScanTask() {
    }

    @Override
    public void run() {
        CheckItem bigFileCheckItem = new CheckItem("大文件", CheckItem.CheckState.SCANNING);

        if (notify) {
            EventBus.getDefault().post(new LargeFileScanEvent(bigFileCheckItem));
        }
        List<LocalFileInfo> allfiles = new ArrayList<>();
        allfiles.addAll(FileListCache.reloadAllFiles());
        // An interrupt here is only printed, and the scan continues.
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            ArrayList<LocalFileInfo> tmpList = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(allfiles)) {
                // The loop reads allfiles, a list built for this run, so later cache reloads do
                // not change it during the scan.
                for (int i = 0; allfiles != null && allfiles.size() > 0 && i < allfiles.size(); i++) {
                    LocalFileInfo localFileInfo = allfiles.get(i);
                    if (localFileInfo != null) {
                        boolean isUploading = FileUploadCenter.getInstance().isUploading(localFileInfo.path);
                        boolean shouldIgnore = FileCheckHelper.isBackedUp(localFileInfo);
                        // 30 * 1024 * 1024 is 31,457,280, which still fits in an int. A file of
                        // exactly that size is not counted.
                        if (localFileInfo.size > 30 * 1024 * 1024 && !shouldIgnore && !isUploading) {
                            tmpList.add(localFileInfo);
                        }
                    }
                }
            }

            if (tmpList.size() == 0) {
                bigFileCheckItem.state = CheckItem.CheckState.HEALTHY;
            } else {
                bigFileCheckItem.state = CheckItem.CheckState.UNHEALTHY;

            }
            FileListCache.setBigFiles(tmpList);
            if (notify) {
                EventBus.getDefault().post(new LargeFileScanEvent(bigFileCheckItem));
            }
            Log.i("FileScanTest", "大文件扫描完成: " + tmpList.size());
        } catch (Throwable t) {
            Log.e("FileScanTest", "大文件扫描失败", t);
        }
    }
}
