/*
 * Runs the file check for task 1016 and reports the first problem group from
 * ProblemCollector.collectWechatProblems as a card. execute queues the important-file scan, the
 * rubbish-file scan and the card builder on one single-thread executor, so they run in that order,
 * the card is built after both scans, and notifyResult is called on that worker thread. launch
 * opens the arrangement screen for the same first group. handleResult compares that group's
 * current file count with the count recorded at scan time.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import app.util4.CollectionUtils;
import com.tencent.belnonor.file.checker.FileGroup;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.checker.ProblemCollector;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;
import app.report2.SoftUseUploadController;
import feature.flags.FeatureFlags;
import filecheck.ImportantFileScanTask;
import filecheck.RubbishFileScanTask;
import recommend.model.CardItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileCheckDoctorTask extends DoctorTask {

    /**
     * Written on the executor thread in execute and read in checkFileCount; it stays at its
     * previous value (initially 0) when no group is found.
     */
    private int fileCount;

    public FileCheckDoctorTask() {
        super(1016, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        listener.notifyStatus(getTaskId());
        // A new executor is made on each call; shutdown below lets the three queued jobs finish
        // and then ends the thread, and execute returns before any of them runs.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new ImportantFileScanTask());
        executor.execute(new RubbishFileScanTask());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CardItem item = new CardItem();
                item.code = 1016;
                item.type = getCategory();
                long count = 0;
                // An empty collection leaves count at 0, so the card is hidden.
                if (CollectionUtils.isCollectionEmpty(ProblemCollector
                        .collectWechatProblems())) {
                } else {
                    FileGroup group = ProblemCollector
                            .collectWechatProblems().get(0);
                    fileCount = group.files.size();
                    // APK_FILE groups report getTotalSize and other groups report getFileCount;
                    // the result goes into timestamp. Example: a non-APK group of 12 files gives a
                    // visible card with timestamp 12.
                    count = group.type == FileGroupType.APK_FILE ? group.getTotalSize() : group.getFileCount();
                }
                item.timestamp = count;
                item.visible = (count != 0);
                // 功能开关关闭时不提示
                if (!FeatureFlags.enabled) {
                    item.visible = false;
                }
                listener.notifyResult(getTaskId(), item);
            }
        });
        executor.shutdown();
    }
    /**
     * Reports 36628 for WECHAT_IMPORT_FILE and 36626 for RUBBISH_FILE; other types report nothing.
     */
    private void reportRubbishType(FileGroupType type) {
        switch (type) {
            case WECHAT_IMPORT_FILE:
                SoftUseUploadController.reportCount(36628, false);
                break;
            case RUBBISH_FILE:
                SoftUseUploadController.reportCount(36626, false);
                break;
            default:
                break;

        }
    }
    @Override
    public void launch(Activity activity, int requestCode) {
        // Does nothing when there is no group; otherwise it passes whether the group is
        // WECHAT_IMPORT_FILE, along with the type's int value, to the arrangement screen.
        if (!CollectionUtils.isCollectionEmpty(ProblemCollector
                .collectWechatProblems())) {
            FileGroup group = ProblemCollector
                    .collectWechatProblems().get(0);
            ArrangementActivity.startFromDoctor(activity, group.getActionText(activity),
                    group.type == FileGroupType.WECHAT_IMPORT_FILE,group.type.toInt(), requestCode);
            SoftUseUploadController.reportCount(36624, false);
            reportRubbishType(group.type);
        }
    }

    @Override
    public void handleResult(Activity activity, int requestCode, Intent data,
                             DoctorTaskListener listener) {
        checkFileCount(listener);
    }

    /**
     * saveCount stays 0 when the collection is empty or its first group is null.
     */
    private void checkFileCount(DoctorTaskListener listener) {
        int saveCount = 0;
        if (!CollectionUtils.isCollectionEmpty(ProblemCollector
                .collectWechatProblems())) {
            if (ProblemCollector.collectWechatProblems().get(0) != null) {
                saveCount = ProblemCollector
                        .collectWechatProblems().get(0)
                        .files.size();
            }
        }

        CardItem item = new CardItem(getTaskId());
        // The card stays visible only if the file count did not change. Example: 12 files at scan
        // time with 12 remaining keeps it; 12 falling to 5 hides it.
        item.visible = (fileCount == saveCount);
        listener.notifyResult(getTaskId(), item);
    }
}
