/*
 * Supplies the file-check row. execute runs every file scan synchronously on a background thread
 * and then notifies the listener. Expired, large and rubbish file scan events also notify it, on
 * the main thread. buildItem counts how many of the three cached file lists are non-empty, linking
 * to the cleanup check page when any is and to the file tab of the home activity otherwise.
 */
package app.notification.task;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permanentntf.ui.PermanentNtfEntry;
import com.tencent.belnonor.file.checker.ArrangeCheckActivity;
import com.tencent.belnonor.ui.home.filetab.jump.FileHomeJumpTask;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.CollectionUtils;

import app.AppContext;
import app.ui.util.MiuiJumpUtil;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import filecache.FileListCache;
import filecheck.ScanTasks;
import prefs.SharedPrefsSettings;
import scanevent.ExpiredFileScanEvent;
import scanevent.LargeFileScanEvent;
import scanevent.RubbishFileScanEvent;

public class FileCheckTask extends NotificationTask {

    public FileCheckTask(TaskListener listener) {
        super(listener);
        // Registering in the constructor means scans started anywhere in the app can refresh the
        // row, not only the ones execute runs.
        EventBus.getDefault().register(this);
    }

    /**
     * Each event only signals new data; buildItem reads the counts from FileListCache later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExpiredFileScanEvent event) {
        listener.onDataUpdate(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LargeFileScanEvent event) {
        listener.onDataUpdate(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RubbishFileScanEvent event) {
        listener.onDataUpdate(this);
    }

    @Override
    public void execute() {
        // Stamped on the calling thread before the scan is queued, so the next scheduled run
        // counts from this point.
        SharedPrefsSettings.getInstance().putLong("K_P_N_F_R_T", System.currentTimeMillis());
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ScanTasks.runAllSync();
                if (listener != null) {
                    listener.onDataUpdate(FileCheckTask.this);
                }
            }
        });
    }

    @Override
    public PermanentNtfEntry buildItem() {
        int bigFileCount = CollectionUtils.collectionSize(FileListCache.getBigFiles());
        int expiredFileCount = CollectionUtils.collectionSize(FileListCache.getExpireFiles());
        int rubbishNum = CollectionUtils.collectionSize(FileListCache.getRubbishFiles());

        FileLog.logInfo(this.toString(), "getDisplayItem " + bigFileCount + " "
                + expiredFileCount + " " + rubbishNum);
        // Counts categories, not files. Example: 5 large files, no expired files and 12 rubbish
        // files give a targetCount of 2.
        int targetCount = 0;
        if (bigFileCount > 0) {
            targetCount++;
        }
        if (expiredFileCount > 0) {
            targetCount++;
        }
        if (rubbishNum > 0) {
            targetCount++;
        }

        PermanentNtfEntry item = new PermanentNtfEntry();
        item.title = AppContext.context.getString(R.string.perm_ntf_title_file);
        if (targetCount > 0) {
            item.subtitle = AppContext.context.getString(R.string.perm_ntf_subtitle_file, targetCount);
            SoftUseUploadController.reportCount(37866, false);
            SoftUseUploadController.reportCount(37873, false);
        } else {
            item.subtitle = "";
        }

        item.iconRes = R.drawable.perm_ntf_file;

        // With findings, CLEAR_TOP plus SINGLE_TOP reuses an existing check page instead of
        // stacking another one.
        if (targetCount > 0) {
            Intent intent = new Intent(AppContext.context, ArrangeCheckActivity.class);
            ArrayList<Integer> reportIds = new ArrayList<>();
            reportIds.add(37868);
            reportIds.add(37872);
            intent.putExtra("ids_to_report", reportIds);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            item.clickIntent = PendingIntent.getActivity(AppContext.context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Without findings, the home activity opens at the file tab through the parcelled jump
            // task, and NEW_TASK with CLEAR_TOP starts or brings forward its task.
            Intent intent = new Intent(AppContext.context, MiuiJumpUtil.getHomeActivityClass());
            FileHomeJumpTask jumpTask = new FileHomeJumpTask();
            Bundle bundle = new Bundle();
            bundle.putParcelable("EXTRA_SERIALIZABLE", jumpTask);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            item.clickIntent = PendingIntent.getActivity(AppContext.context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return item;
    }

    @Override
    public long getLastRunTime() {
        // Defaults to 0, so a task that never ran is scheduled at once.
        return SharedPrefsSettings.getInstance().getLong("K_P_N_F_R_T", 0);
    }
}
