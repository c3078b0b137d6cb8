/*
 * Asks RubbishScanner for its rubbish file list and marks the CheckItem UNHEALTHY when the list
 * has entries, HEALTHY otherwise. Only a non-empty result is written to FileListCache, along with
 * the current time under a PrefsCache key; an empty result leaves both untouched. When notify is
 * set, a RubbishFileScanEvent is posted before and after the scan, both carrying the same
 * CheckItem.
 */
package filecheck;

import android.util.Log;

import com.tencent.belnonor.file.checker.CheckItem;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.filescanner.RubbishScanner;

import org.greenrobot.eventbus.EventBus;

import app.share.PrefsCache;
import app.util4.CollectionUtils;
import filecache.FileListCache;
import scanevent.RubbishFileScanEvent;

import java.util.ArrayList;

/** 扫描手机中无用文件 */
public class RubbishFileScanTask implements Runnable {

    private boolean notify;

    public RubbishFileScanTask(boolean notify) {
        this.notify = notify;
    }

    public RubbishFileScanTask() {
    }

    @Override
    public void run() {
        CheckItem trashCheckItem = new CheckItem("无用文件", CheckItem.CheckState.SCANNING);
        // An empty group is attached before the first event is posted.
        trashCheckItem.setGroup(new FileGroup(FileGroupType.RUBBISH_FILE, new ArrayList<>()));
        if (notify) {
            EventBus.getDefault().post(new RubbishFileScanEvent(trashCheckItem));
        }
        try {
            // An interrupt during this pause ends the task without a final event.
            Thread.sleep(800);
            ArrayList tmpFiles = RubbishScanner.getRubbishFiles();
            if (!CollectionUtils.isCollectionEmpty(tmpFiles)) {
                trashCheckItem.state = CheckItem.CheckState.UNHEALTHY;
                FileListCache.setRubbishFiles(tmpFiles);
                PrefsCache.getInstance().putLong("ARRANGE_CHECK_LAST_TIME_CHECK_RUBBISH", System.currentTimeMillis());
            } else {
                trashCheckItem.state = CheckItem.CheckState.HEALTHY;
            }
            if (notify) {
                EventBus.getDefault().post(new RubbishFileScanEvent(trashCheckItem));
            }

            Log.i("FileScanTest", "垃圾文件扫描完成: " + tmpFiles.size());
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
